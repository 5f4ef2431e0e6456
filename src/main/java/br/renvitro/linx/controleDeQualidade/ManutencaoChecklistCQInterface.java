/*
 * Callback handed to the list adapters to report a clicked entry.
 */
package br.renvitro.linx.controleDeQualidade;

interface ManutencaoChecklistCQInterface {

    void onItemClicked(int position);
}
