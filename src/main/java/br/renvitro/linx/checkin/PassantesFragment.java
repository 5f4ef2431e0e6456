/*
 * Shows the walk-in check-in screen: a list of consultants sorted by their totals and, next to it,
 * the check-ins of the consultant selected there. Every load goes through
 * carregarListaCheckinsPassantes. If a check-in deletion is pending in preferences, it first sends
 * that deletion with a MultiPostTask and reloads from onMultiTaskFinished. Otherwise it queries
 * the check-in repository through RxJava, and atualizarListaConsultores refills the consultants
 * and selects the first row. onCreate, the refresh menu item and the activity's onResume all start
 * that load, and onStop cancels pending subscriptions; adapter callbacks open CheckinActivity.
 */
package br.renvitro.linx.checkin;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import br.renvitro.linx.RENVITROMobile;
import br.renvitro.linx.R;
import br.linx.dmscore.api.ApiLinxDMS;
import br.linx.dmscore.model.consultor.Consultor;
import br.linx.dmscore.model.oficina.checkin.CarregarCheckinPassantesParametros;
import br.linx.dmscore.model.oficina.checkin.CarregarCheckinPassantesResposta;
import br.linx.dmscore.repository.CheckinRepository;
import br.linx.dmscore.repositoryImp.CheckinRepositoryImpl;
import br.linx.dmscore.service.CheckinService;
import br.linx.dmscore.util.IOUtilities;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import linx.lib.BravosMobileApp;
import linx.lib.model.Filial;
import linx.lib.model.ValidadeOperacao;
import linx.lib.model.checkin.CheckinPassante;
import linx.lib.model.checkin.CheckinResposta;
import linx.lib.model.checkin.ExcluirCheckinChamada;
import linx.lib.model.configuracao.Set;
import linx.lib.model.login.RespostaLogin;
import linx.lib.util.ErrorHandler;
import linx.lib.util.PreferenceHelper;
import linx.lib.util.net.MultiPostTask;
import linx.lib.util.net.OnMultiPostTaskListener;
import linx.lib.util.net.OperationContent;
import linx.lib.util.net.Service;
import linx.lib.util.net.ServiceException;
import linx.lib.util.ui.DialogHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class PassantesFragment extends Fragment implements ConsultoresAdapter.OnManterConsultorListener, PassantesAdapter.OnManterCheckinPassanteListener, OnMultiPostTaskListener {

    /**
     * Text shared by the progress dialog of the repository load and by the MultiPostTask that
     * sends a pending deletion.
     */
    private static final String CARREGAR_CHECKINS_PASSANTES_MSG = "Carregando Consultores e Checkins de Passantes...";

    private BravosMobileApp ldmApp;
    private ArrayList<Consultor> consultores;
    private ConsultoresAdapter consultoresPassantesAdapter;
    /**
     * Rebuilt as an empty list at the start of every load; in this class only
     * preparaExcluirCheckin adds to it, with the deletion request.
     */
    private List<OperationContent> requests;
    /**
     * Empty consultant handed to passantesAdapter at creation, so the check-in adapter starts with
     * a consultant before any row click replaces it through setCheckinsPassantes.
     */
    private Consultor consultorPassante;
    private ListView lvConsultoresPassantes;
    private ListView lvCheckinsPassantes;

    private PassantesAdapter passantesAdapter;
    /**
     * Login reply rebuilt from the stored validity record in onCreate; it stays null if that
     * record's data fails to parse, and preparaExcluirCheckin reads its default branch.
     */
    private RespostaLogin respLogin;

    private ArrayList<CheckinPassante> checkinsPassantes;

    private CheckinRepository checkinRepository;
    /**
     * Holds the repository subscriptions so onStop can cancel any request still in flight.
     */
    private CompositeDisposable compositeDisposable;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Needed for onCreateOptionsMenu and onOptionsItemSelected to be called for this fragment.
        setHasOptionsMenu(true);
        // Writes the Set.DMS_APOLLO key as the dev DMS preference on every creation, before the
        // repository below is built.
        PreferenceHelper.setDevDms(getActivity().getApplicationContext(), Set.DMS_APOLLO.key());

        ldmApp = (BravosMobileApp) getActivity().getApplication();

        consultores = new ArrayList<>();
        checkinsPassantes = new ArrayList<>();

        // consultores is passed here once and the field is never reassigned;
        // atualizarListaConsultores changes its contents in place and then calls
        // notifyDataSetChanged.
        consultoresPassantesAdapter = new ConsultoresAdapter(getActivity(), this, consultores);

        consultorPassante = new Consultor();
        passantesAdapter = new PassantesAdapter(getActivity(), this, consultorPassante);

        // Built once per fragment instance from the base URL held in preferences at this moment,
        // so a later change of that URL only reaches a newly created fragment.
        checkinRepository = new CheckinRepositoryImpl(new ApiLinxDMS(
                PreferenceHelper.getBaseUrl(getActivity()),
                "/LinxDms/",
                true).createService(CheckinService.class));
        compositeDisposable = new CompositeDisposable();

        // The data string of the record stored under the "efetuarLogin" operation is parsed into
        // respLogin just below.
        ValidadeOperacao validadeOperacaoByOperacao = ldmApp.getDatabaseManager()
                .getValidadeOperacaoByOperacao("efetuarLogin");

        try {
            respLogin = new RespostaLogin(validadeOperacaoByOperacao.getDados());
        } catch (JSONException e) {
            ErrorHandler.handle(getFragmentManager(), e);
        }

        // The first load starts here, before onCreateView has built the lists; a repository answer
        // is delivered later on the main thread.
        try {
            carregarListaCheckinsPassantes();
        } catch (JSONException e) {
            ErrorHandler.handle(getFragmentManager(), e);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Without a parent container no view is inflated, and the lists and their click listener
        // are never set up.
        if (container == null) {
            return null;
        }

        View v = inflater.inflate(R.layout.checkin_passantes_activity, container, false);
        lvConsultoresPassantes = (ListView) v.findViewById(R.id.lvConsultoresPassantes);
        // Single choice mode lets the consultant list keep one row checked.
        lvConsultoresPassantes.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        lvCheckinsPassantes = (ListView) v.findViewById(R.id.lvCheckinsPassantes);
        // A transparent selector keeps check-in rows from showing a pressed or selected highlight.
        lvCheckinsPassantes.setSelector(android.R.color.transparent);
        lvConsultoresPassantes.setEmptyView(v.findViewById(R.id.tvConsultoresPassantesEmpty));
        lvCheckinsPassantes.setEmptyView(v.findViewById(R.id.tvCheckinsPassantesEmpty));

        lvConsultoresPassantes.setAdapter(consultoresPassantesAdapter);
        lvCheckinsPassantes.setAdapter(passantesAdapter);

        // A click, real or simulated for row 0 by atualizarListaConsultores, marks that row in the
        // consultant adapter and hands the consultant at the same position to the check-in
        // adapter. Both adapters are then refreshed so the highlight and the check-in list change
        // together.
        lvConsultoresPassantes.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                consultoresPassantesAdapter.setSelectedItemPosition(position);
                passantesAdapter.setCheckinsPassantes(consultores.get(position));

                consultoresPassantesAdapter.notifyDataSetChanged();
                passantesAdapter.notifyDataSetChanged();
            }
        });

        return v;
    }

    public void carregarListaCheckinsPassantes() throws JSONException {
        // Any exception raised while preparing or subscribing is reported by the catch at the end
        // instead of reaching the caller. That includes a JSONException from the deletion request
        // and a NumberFormatException from a stored check-in code that is not a number.
        try {
            // A fresh list per call keeps a deletion request from an earlier call from being sent
            // again.
            requests = new ArrayList<>();

            // A pending deletion takes priority and is the only thing sent now;
            // preparaExcluirCheckin clears the flag, so the reload that follows takes the
            // repository branch below.
            if (PreferenceHelper.isExcluirCheckin(getActivity())) {
                preparaExcluirCheckin();
                // The list is loaded once the deletion is answered (onMultiTaskFinished).
                new MultiPostTask(getActivity(), this, requests, CARREGAR_CHECKINS_PASSANTES_MSG).execute();
                return;
            }
            // Shows the progress dialog before subscribing; the completion callback dismisses it.
            preparaCarregarCheckinsPassantes();

            // The request parameters are the getEmpresa, getRevenda and getBandeira values of the
            // current Filial.
            final Filial filial = RENVITROMobile.getFilial();
            CarregarCheckinPassantesParametros carregarCheckinPassantesParametros =
                    new CarregarCheckinPassantesParametros(
                            filial.getEmpresa(),
                            filial.getRevenda(),
                            filial.getBandeira());
            // The call runs on the io scheduler and its callbacks on the main thread, since they
            // touch adapters and dialogs; keeping the subscription in compositeDisposable lets
            // onStop cancel it.
            compositeDisposable.add(
                    checkinRepository.carregarCheckinPassantes(carregarCheckinPassantesParametros)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(
                                    resposta -> {
                                        // A reply that is not ok shows its first message in a
                                        // dialog and leaves the current lists untouched.
                                        if (resposta.getResposta().isOk()) {
                                            atualizarListaConsultores(resposta);
                                        } else {
                                            DialogHelper.showOkDialog(getFragmentManager(), "Atenção!",
                                                    "Erro ao buscar checkins passantes. " +
                                                            resposta.getResposta().getMensagens().get(0), null);
                                        }
                                    },
                                    error -> {
                                        // ErrorHandler takes an Exception, so a Throwable that is
                                        // not one, such as an Error, is wrapped first.
                                        if (error instanceof Exception)
                                            ErrorHandler.handle(getFragmentManager(), (Exception) error);
                                        else
                                            ErrorHandler.handle(getFragmentManager(), new Exception(error));
                                    },
                                    () -> {
                                        DialogHelper.dismissProgressDialog(getFragmentManager());
                                    }
                            )
            );
        } catch (Exception e) {
            ErrorHandler.handle(getFragmentManager(), e);
        }
    }

    /**
     * Replaces the consultants in place and sorts them. When the list is not empty, it simulates a
     * click on row 0 so the first consultant's check-ins appear; an empty reply leaves the
     * check-in adapter on the consultant it already had.
     */
    private void atualizarListaConsultores(CarregarCheckinPassantesResposta resposta) {
        consultores.clear();
        consultores.addAll(resposta.getConsultores());
        ordenarPorTotalPassantes(consultores);
        consultoresPassantesAdapter.notifyDataSetChanged();

        if (!consultores.isEmpty())
            lvConsultoresPassantes.performItemClick(getView(), 0, 0);
    }

    @Override
    public void onStop() {
        // clear, unlike dispose, cancels pending subscriptions but leaves the container usable for
        // the loads started when the activity resumes.
        compositeDisposable.clear();
        // Also dismisses a progress dialog whose request was just cancelled and will not complete.
        DialogHelper.dismissProgressDialog(getFragmentManager());
        super.onStop();
    }

    private void preparaCarregarCheckinsPassantes() throws JSONException {
        DialogHelper.showProgressDialog(getFragmentManager(), CARREGAR_CHECKINS_PASSANTES_MSG);
    }

    /**
     * Builds the deletion from the check-in code saved in preferences and the default branch of
     * respLogin, then resets the pending state before the request is sent. With flag true and code
     * "57", the request carries 57 and the preferences end as false and "0", so a deletion that
     * fails is not sent again on the next load.
     */
    private void preparaExcluirCheckin() throws JSONException {
        ExcluirCheckinChamada excluirCheckinChamada = new ExcluirCheckinChamada();
        excluirCheckinChamada.setCodigoCheckin(Integer.valueOf(PreferenceHelper.getCodigoCheckin(getActivity())));
        excluirCheckinChamada.setFilial(respLogin.getFilialPadrao());

        OperationContent excluirCheckinRequest = new OperationContent();
        excluirCheckinRequest.setOperation(Service.Operation.EXCLUIR_CHECKIN);
        excluirCheckinRequest.setRequestContent(excluirCheckinChamada.toJsonObject().toString());

        requests.add(excluirCheckinRequest);
        PreferenceHelper.setExcluirCheckin(getActivity(), false);
        PreferenceHelper.setCodigoCheckin(getActivity(), String.valueOf(0));
    }

    /**
     * Sorts in place by getTotalAtendimentos compared as Integer values, in ascending order.
     * Totals 5, 2, 9 become 2, 5, 9, so the consultant with the smallest total comes first and is
     * the one auto-selected. Collections.sort is stable, so ties keep the order of the reply.
     */
    private void ordenarPorTotalPassantes(List<Consultor> consultores) {
        Collections.sort(consultores, new Comparator<Consultor>() {
            @Override
            public int compare(Consultor lhs, Consultor rhs) {
                return Integer.valueOf(lhs.getTotalAtendimentos()).compareTo(Integer.valueOf(rhs.getTotalAtendimentos()));
            }
        });
    }

    @Override
    public void onMultiTaskFinished(List<OperationContent> responses, boolean sucesso) {
        // Nothing happens when the task reports failure or returns no responses, so no reload
        // follows in that case.
        if (sucesso && responses != null) {
            for (OperationContent content : responses) {
                // A parsed reply that is not ok is reported, but the list is still reloaded; only
                // a parse failure skips the reload.
                if (content.getException() == null) {
                    // Only EXCLUIR_CHECKIN is handled; a successful reply for any other operation
                    // is ignored.
                    switch (content.getOperation()) {
                        case EXCLUIR_CHECKIN:
                            try {
                                CheckinResposta checkinResposta = new CheckinResposta(new JSONObject(content.getResponseContent()));
                                if (!checkinResposta.getResposta().isOk())
                                    ErrorHandler.handle(getActivity().getFragmentManager(), new ServiceException(checkinResposta.getResposta()));
                                carregarListaCheckinsPassantes();
                            } catch (JSONException e) {
                                ErrorHandler.handle(getActivity().getFragmentManager(), e);
                            }
                            break;
                    }
                } else {
                    // A deletion that failed with an exception is logged and reported. The list is
                    // still reloaded, since the pending flag was already cleared when the request
                    // was built.
                    IOUtilities.logger(getActivity(), "Erro: \r\n" + content.getException().getMessage() + "\r\nna operação: " + content.getOperation());
                    ErrorHandler.handle(getFragmentManager(), content.getException());
                    if (content.getOperation() == Service.Operation.EXCLUIR_CHECKIN) {
                        try {
                            carregarListaCheckinsPassantes();
                        } catch (JSONException e) {
                            ErrorHandler.handle(getFragmentManager(), e);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.action_bar_checkin_passantes, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The refresh item reloads through the same path as onCreate, so a pending deletion would
        // be sent first.
        switch (item.getItemId()) {
            case R.id.atualizar_checkin_passante_actbar:
                try {
                    carregarListaCheckinsPassantes();
                } catch (JSONException e) {
                    ErrorHandler.handle(getFragmentManager(), e);
                }

                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    //Consultores Adapter
    @Override
    public void onAddCheckin(Consultor selectedItem) {
        // Opens CheckinActivity for a new check-in with the chosen consultant under the
        // "consultor" extra; putExtra needs Consultor to be Serializable or Parcelable for this to
        // compile.
        Intent t = new Intent(getActivity(), CheckinActivity.class);
        t.putExtra("consultor", selectedItem);
        startActivity(t);
    }

    //Checkins Adapter
    @Override
    public void onEditCheckin(int pos, Consultor consultor) {
        // Opens CheckinActivity with the pos value from the adapter under "codigo_checkin" and the
        // consultant under "consultor".
        Intent intent = new Intent(getActivity(), CheckinActivity.class);
        intent.putExtra("codigo_checkin", pos);
        intent.putExtra("consultor", consultor);
        startActivity(intent);
    }
}
