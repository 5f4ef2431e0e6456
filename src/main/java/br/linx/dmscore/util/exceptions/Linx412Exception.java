package br.linx.dmscore.util.exceptions;

/** The server refused a request with 412 (precondition failed); the message is its text. */
public class Linx412Exception extends Exception {

    public Linx412Exception(String message) {
        super(message);
    }
}
