/*
 * Builds one page per payer (ServicoOs) with its totals, clients, payment forms and action
 * buttons. Each action marks its page as selected and sends a JSON request through PostTask.
 * onTaskFinished then chains the next request, opens a dialog, or asks the activity to reload the
 * order. Two fields carry state between calls: posicao is the selected payer, set by the pager and
 * by each action, and porcentagemSolicitada carries a refused discount into the approval request.
 * The approval flow runs in this order: calculate discount, refusal above the limit, confirm,
 * check pending requests, pick an approver, send the request.
 */
package br.renvitro.linx.encerramentoOs;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import br.renvitro.linx.R;
import br.renvitro.linx.RENVITROMobile;

import java.util.List;
import java.util.Locale;
import java.util.function.Consumer;

import linx.lib.model.RespostaServico;
import linx.lib.model.encerramentoOs.FormaPagamento;
import linx.lib.model.encerramentoOs.ServicoOs;
import linx.lib.model.valorizacaoOs.OrdemServico;
import linx.lib.util.ErrorHandler;
import linx.lib.util.PreferenceHelper;
import linx.lib.util.TextFormatter;
import linx.lib.util.net.OnPostTaskListener;
import linx.lib.util.net.PostTask;
import linx.lib.util.net.Service;
import linx.lib.util.net.ServiceException;
import linx.lib.util.view.SlidingTabLayoutValorizacao;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One page per payer of the order being closed: its values, transaction, clients and payment
 * forms, with the actions on them (payment forms, transaction, client, discount and its approval,
 * profitability, Payhub, the order's items). The page last touched is the selected payer.
 */
public class EncerramentoReclamacoesPageAdapter extends PagerAdapter
        implements SlidingTabLayoutValorizacao.TitulosAba, OnPostTaskListener {

    /** What the pages need from the closing screen. */
    public interface ReclamacoesPageAdapterListener {
        OrdemServico getOrdemServico();

        int getTabSelected();

        void atualizarNotificacao(String textoNotificacao);
    }

    /** Erro of CALCULAR_LIMPAR_DESCONTO when the discount is above the user's limit. */
    private static final int ERRO_DESCONTO_ACIMA_LIMITE = 2;

    /**
     * Serves as the view context, the source of the order and the fragment manager, and the target
     * of reloads.
     */
    private final EncerramentoActivity activity;
    /**
     * The list is held by reference and shared with the fragment's host, so getCount follows
     * whatever the host puts in it.
     */
    private final List<ServicoOs> servicos;
    /**
     * Index of the selected payer. It can point past the end after the list shrinks, which is why
     * getServicoSelecionado clamps it.
     */
    private int posicao;
    /**
     * Holds only the most recently refused percentage; a later refusal overwrites it before the
     * approval request reads it.
     */
    private double porcentagemSolicitada;

    public EncerramentoReclamacoesPageAdapter(EncerramentoActivity activity, List<ServicoOs> servicos) {
        this.activity = activity;
        this.servicos = servicos;
        // Starts on the tab the activity reports as selected.
        posicao = activity.getTabSelected();
    }

    public ServicoOs getServicoSelecionado() {
        // Clamps to the last payer. For example, posicao 3 with two payers reads index 1. Callers
        // need at least one payer, since an empty list gives index -1 and get throws.
        return servicos.get(Math.min(posicao, servicos.size() - 1));
    }

    @Override
    public int getCount() {
        return servicos.size();
    }

    @Override
    public CharSequence getCodigo(int position) {
        // The tab code is the payer's service type.
        return servicos.get(position).getTipoServico();
    }

    @Override
    public CharSequence getDescricao(int position) {
        String cliente = servicos.get(position).getClienteFaturamento();
        // A payer without a billing client shows an empty description.
        return cliente == null ? "" : cliente;
    }

    @Override
    public CharSequence getTipo(int position) {
        // The tab's third text is the payer's total, formatted as currency.
        return TextFormatter.formatCurrency(servicos.get(position).getValTotal());
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Each page object is the view itself, as returned by instantiateItem.
        return view == object;
    }

    /** Every reload of the order rebuilds the pages. */
    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes notifyDataSetChanged destroy and recreate every page, so each reload
        // shows the new values.
        return POSITION_NONE;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        // The pager calls this with the current page, so swiping alone changes which payer
        // requests target.
        posicao = position;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        // s only feeds the display; requests take the payer from getServicoSelecionado, which acao
        // first points at this position.
        final ServicoOs s = servicos.get(position);
        View page = LayoutInflater.from(activity).inflate(R.layout.encerramento_os_servico_page, container, false);
        page.setTag(s.getTipoServico());
        texto(page, R.id.tv_encerramento_subtotal, "Subtotal: " + TextFormatter.formatCurrency(s.getValSubtotal()));
        // For example, a 10.5 percent discount reads "Desconto (10,50%): ".
        texto(page, R.id.tv_encerramento_desconto, "Desconto (" + numero(s.getPorcentagemDesconto())
                + "%): " + TextFormatter.formatCurrency(s.getValDesconto()));
        texto(page, R.id.tv_encerramento_total, "Total: " + TextFormatter.formatCurrency(s.getValTotal()));
        texto(page, R.id.tv_encerramento_transacao, "Transação: " + nome(s.getDescricaoTransacao()));
        texto(page, R.id.tv_encerramento_cliente_nf, "Cliente N.F.: " + nome(s.getClienteNf()));
        texto(page, R.id.tv_encerramento_cliente_faturamento, "Cliente faturamento: " + nome(s.getClienteFaturamento()));
        texto(page, R.id.tv_encerramento_saldo, "A pagar: " + TextFormatter.formatCurrency(s.getSaldo()));
        LinearLayout formas = page.findViewById(R.id.ll_encerramento_formas_pagamento);
        // Each payment form gets a row with a remove button, which sends that form's sequence
        // number.
        for (final FormaPagamento forma : s.getFormasPagamento()) {
            TextView tv = new TextView(activity);
            tv.setText(forma.getDescricao() + ": " + TextFormatter.formatCurrency(forma.getValor()));
            Button remover = new Button(activity);
            remover.setText("Remover");
            remover.setOnClickListener(v -> acao(position, () -> enviar(Service.Operation.REMOVER_FORMA_PAGAMENTO,
                    chamada("Sequencia", forma.getSequencia()), "Removendo forma de pagamento...")));
            LinearLayout linha = new LinearLayout(activity);
            linha.addView(tv);
            linha.addView(remover);
            formas.addView(linha);
        }
        // The field is read when the button is clicked, not when the page is built.
        final EditText desconto = page.findViewById(R.id.et_encerramento_desconto);
        page.findViewById(R.id.bt_encerramento_forma_pagamento).setOnClickListener(v -> acao(position, () ->
                enviar(Service.Operation.BUSCAR_FORMAS_PGTO, chamada(), "Buscando formas de pagamento...")));
        page.findViewById(R.id.bt_encerramento_transacao).setOnClickListener(v -> acao(position, activity::chamarTransacoesTask));
        // The inner acao sets the position again because the dialog answers later, after a swipe
        // may have changed posicao.
        page.findViewById(R.id.bt_encerramento_cliente).setOnClickListener(v -> acao(position, () ->
                pedirTexto("Código do cliente", "", codigo -> acao(position, () -> enviar(Service.Operation.TROCAR_CLIENTE,
                        chamada("CodigoCliente", codigo), "Trocando cliente...")))));
        // If the converted text is not a number, parseDouble throws NumberFormatException, which
        // acao reports and no request is sent. "C" calculates the discount and "L", on the clear
        // button, removes it.
        page.findViewById(R.id.bt_encerramento_desconto).setOnClickListener(v -> acao(position, () ->
                enviar(Service.Operation.CALCULAR_LIMPAR_DESCONTO, chamada("Acao", "C", "Porcentagem",
                        Double.parseDouble(TextFormatter.fromRealStringToDoubleString(desconto.getText().toString()))),
                        "Calculando desconto...")));
        page.findViewById(R.id.bt_encerramento_limpar_desconto).setOnClickListener(v -> acao(position, () ->
                enviar(Service.Operation.CALCULAR_LIMPAR_DESCONTO, chamada("Acao", "L"), "Limpando desconto...")));
        page.findViewById(R.id.bt_encerramento_aprovacao).setOnClickListener(v -> acao(position, () ->
                enviar(Service.Operation.VERIFICAR_STATUS_APROVACAO, chamada(), "Verificando aprovação...")));
        page.findViewById(R.id.bt_encerramento_rentabilidade).setOnClickListener(v -> acao(position, () ->
                enviar(Service.Operation.CALCULAR_RENTABILIDADE, chamada(), "Calculando rentabilidade...")));
        page.findViewById(R.id.bt_encerramento_payhub).setOnClickListener(v -> acao(position, activity::payhubBtnClick));
        // The items button skips acao, so it does not change the selected payer.
        page.findViewById(R.id.bt_encerramento_itens).setOnClickListener(v -> activity.startActivity(
                new Intent(activity, ValorizacaoActivity.class).putExtra(ValorizacaoActivity.EXTRA_ORDEM_SERVICO, activity.getOrdemServico())));
        // The page must be added to the container; returning it is not enough.
        container.addView(page);
        return page;
    }

    /**
     * Unlike Runnable, this lets actions throw checked exceptions such as JSONException from
     * chamada.
     */
    private interface Acao {
        void executar() throws Exception;
    }

    /** Runs an action of the page of the given payer, which becomes the selected one. */
    private void acao(int position, Acao acao) {
        // Set before running the action, so chamada inside it picks this page's payer.
        posicao = position;
        try {
            acao.executar();
        } catch (Exception e) {
            // Any exception from the action is shown through ErrorHandler and does not leave the
            // click handler.
            ErrorHandler.handle(activity.getFragmentManager(), e);
        }
    }

    private static void texto(View page, int id, String texto) {
        ((TextView) page.findViewById(id)).setText(texto);
    }

    /** A value with two decimals and a decimal comma, e.g. "10,50". */
    private static String numero(double valor) {
        // The fixed pt-BR locale keeps the decimal comma whatever the device locale.
        return String.format(new Locale("pt", "BR"), "%.2f", valor);
    }

    private static String nome(String nome) {
        // Shows "-" when the value is null.
        return nome == null ? "-" : nome;
    }

    /** The request of an action on the selected payer, with the fields given in pairs. */
    private JSONObject chamada(Object... campos) throws JSONException {
        // The base fields name the branch, order, service type and user, so the server can tell
        // which payer the action applies to.
        ServicoOs s = getServicoSelecionado();
        JSONObject json = new JSONObject().put("Filial", RENVITROMobile.getFilial().toJsonObject())
                .put("CodigoOs", activity.getOrdemServico().getCodigoOs()).put("TipoServico", s.getTipoServico())
                .put("Usuario", PreferenceHelper.getCodigoUsuarioLogado(activity));
        // Fields come as key, value pairs. For example, chamada("Acao", "L") adds Acao=L. An odd
        // count makes campos[i + 1] overflow, a key that is not a String throws
        // ClassCastException, and a key equal to a base field replaces it.
        for (int i = 0; i < campos.length; i += 2) json.put((String) campos[i], campos[i + 1]);
        return json;
    }

    private void enviar(Service.Operation operacao, JSONObject chamada, String mensagem) {
        // The request runs asynchronously; its reply comes to onTaskFinished along with the
        // operation and what was sent.
        new PostTask(activity, this, chamada.toString(), operacao, mensagem).execute();
    }

    private void mensagem(String mensagem) {
        new AlertDialog.Builder(activity).setTitle("Atenção").setMessage(mensagem).setNeutralButton("Ok", null).show();
    }

    /**
     * Calls ok with the typed text only on Ok; Cancelar does nothing.
     */
    private void pedirTexto(String titulo, String valor, Consumer<String> ok) {
        final EditText et = new EditText(activity);
        et.setId(R.id.et_encerramento_dialogo);
        et.setText(valor);
        new AlertDialog.Builder(activity).setTitle(titulo).setView(et)
                .setPositiveButton("Ok", (d, w) -> ok.accept(et.getText().toString()))
                .setNegativeButton("Cancelar", null).show();
    }

    /** Lets the user pick one of a list's items by the text under the key given. */
    private void escolher(String titulo, JSONArray itens, String chave, Consumer<JSONObject> escolhido) throws JSONException {
        String[] textos = new String[itens.length()];
        // A missing key makes getString throw JSONException, which goes to the caller's catch
        // before any dialog opens.
        for (int i = 0; i < textos.length; i++) textos[i] = itens.getJSONObject(i).getString(chave);
        new AlertDialog.Builder(activity).setTitle(titulo)
                .setItems(textos, (d, i) -> escolhido.accept(itens.optJSONObject(i))).show();
    }

    @Override
    public void onTaskFinished(String result, Object enviado, Service.Operation operacao, boolean ok) {
        // Failed tasks are ignored here, with no dialog and no reload.
        if (!ok) return;
        try {
            // A null result becomes a ServiceException, which the catch below reports.
            if (result == null) throw new ServiceException();
            JSONObject json = new JSONObject(result);
            RespostaServico resposta = new RespostaServico(json.getJSONObject("Resposta"));
            // Error 2 is checked before isOk so it becomes an offer to request approval, not an
            // error. For example, asking for 15 percent above the limit stores 15, and Sim then
            // looks for pending requests.
            if (operacao == Service.Operation.CALCULAR_LIMPAR_DESCONTO && resposta.getResposta().getErro() == ERRO_DESCONTO_ACIMA_LIMITE) {
                // The percentage is read back from the request string that was sent, so enviado
                // must be that JSON string.
                porcentagemSolicitada = new JSONObject((String) enviado).getDouble("Porcentagem");
                new AlertDialog.Builder(activity).setTitle("Atenção")
                        .setMessage(new ServiceException(resposta.getResposta()).getMessage() + "\nSolicitar aprovação do desconto?")
                        .setPositiveButton("Sim", (d, w) -> acao(posicao, () -> enviar(Service.Operation.BUSCAR_DESCONTOS_PENDENTES,
                                chamada(), "Buscando descontos pendentes...")))
                        .setNegativeButton("Não", null).show();
                return;
            }
            if (!resposta.getResposta().isOk()) throw new ServiceException(resposta.getResposta());
            switch (operacao) {
                case BUSCAR_FORMAS_PGTO:
                    // Choosing a form opens a value prompt filled with the payer's balance. For
                    // example, a balance of 150.0 shows "150,00". Confirming sends the form's code
                    // and the parsed value.
                    escolher("Forma de pagamento", json.getJSONArray("FormasPagamento"), "Descricao", forma ->
                            pedirTexto("Valor (" + forma.optString("Descricao") + ")", numero(getServicoSelecionado().getSaldo()),
                                    valor -> acao(posicao, () -> enviar(Service.Operation.SELECIONAR_FORMA_PAGAMENTO,
                                            chamada("CodigoFormaPagamento", forma.getString("Codigo"),
                                                    "Valor", Double.parseDouble(TextFormatter.fromRealStringToDoubleString(valor))),
                                            "Incluindo forma de pagamento..."))));
                    break;
                case SELECIONAR_FORMA_PAGAMENTO:
                    // New forms stay unconfirmed until the closing confirms them (or leaving cancels them).
                    activity.setConfirmarPagamento(true);
                    // Reloads the order so the pages show the new form and balance.
                    activity.carregarOs();
                    break;
                case BUSCAR_DESCONTOS_PENDENTES:
                    // A new approval is requested only when no request is pending; otherwise the
                    // user is told one exists.
                    if (json.getJSONArray("Aprovacoes").length() > 0)
                        mensagem("Já existe uma solicitação de desconto pendente para esta O.S.");
                    else
                        enviar(Service.Operation.BUSCAR_USUARIOS_APROVACAO, chamada(), "Buscando aprovadores...");
                    break;
                case BUSCAR_USUARIOS_APROVACAO:
                    // The approver's code and the stored percentage go into the approval request.
                    escolher("Aprovador", json.getJSONArray("Usuarios"), "NomeUsuario", usuario ->
                            acao(posicao, () -> enviar(Service.Operation.SOLICITAR_APROVACAO_DESCONTO,
                                    chamada("Porcentagem", porcentagemSolicitada, "UsuarioAprovador", usuario.getString("CodigoUsuario")),
                                    "Solicitando aprovação...")));
                    break;
                case SOLICITAR_APROVACAO_DESCONTO:
                    // Only the first server message is used. An empty message list makes get(0)
                    // throw, which is reported below.
                    activity.atualizarNotificacao(resposta.getResposta().getMensagens().get(0));
                    mensagem(resposta.getResposta().getMensagens().get(0));
                    break;
                case VERIFICAR_STATUS_APROVACAO:
                    mensagem(resposta.getResposta().getMensagens().get(0));
                    // Shows the status, then reloads the order.
                    activity.carregarOs();
                    break;
                case CALCULAR_RENTABILIDADE:
                    // Reads four numbers from the reply; a missing key throws JSONException, which
                    // is reported below.
                    mensagem("Receita: " + TextFormatter.formatCurrency(json.getDouble("Receita"))
                            + "\nCusto: " + TextFormatter.formatCurrency(json.getDouble("Custo"))
                            + "\nMargem: " + TextFormatter.formatCurrency(json.getDouble("Margem"))
                            + " (" + numero(json.getDouble("PercentualMargem")) + "%)");
                    break;
                default:
                    // Reached by the form removal, client change and discount calculate or clear
                    // replies, each of which just reloads the order.
                    activity.carregarOs();
            }
        } catch (Exception e) {
            // JSON, service and index errors from any branch are reported here, in one place.
            ErrorHandler.handle(activity.getFragmentManager(), e);
        }
    }
}
