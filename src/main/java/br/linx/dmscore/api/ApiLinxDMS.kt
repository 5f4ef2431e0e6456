package br.linx.dmscore.api

/** The DMS services on the server set in the app's settings. */
class ApiLinxDMS(baseUrl: String, path: String, log: Boolean) : Api(baseUrl, path, log)
