/*
 * Supplies a ListView with one row per OrdemServico in the list held in ordensServico. getCount
 * and getItem read that list, and getView fills a row from the item at a position, colors its text
 * by the item's status and wires a tap to open ValorizacaoActivity with that item.
 * setOrdensServico swaps the list, after which the caller must call notifyDataSetChanged so the
 * ListView redraws.
 */
package br.renvitro.linx.valorizacaoOs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.renvitro.linx.R;

import java.util.ArrayList;

import linx.lib.model.valorizacaoOs.OrdemServico;
import linx.lib.util.TextFormatter;

public class BuscarOsAdapter extends BaseAdapter {

	/**
	 * Holds the application context rather than the activity, which is why the click intent below
	 * needs FLAG_ACTIVITY_NEW_TASK to start an activity.
	 */
	private Context context;
	
	public LayoutInflater inflater;
	
	/**
	 * Key under which the tapped OrdemServico is stored in the intent; the receiving activity must
	 * read it with this same key.
	 */
	public static final String EXTRA_ORDEM_SERVICO = "OrdemServico";
	
	// Constante para definir a cor das os abertas
	public static final String COR_OS_ABERTA = "#000000";
	
	// Constante para definir a cor das os fechadas
	public static final String COR_OS_FECHADA = "#DCDCDC";
	
	/**
	 * Starts empty in the one-argument constructor, so getCount returns 0 until data is set; the
	 * other constructor and setOrdensServico keep the caller's list reference itself, and a null
	 * list makes getCount throw.
	 */
	private ArrayList<OrdemServico> ordensServico;
	
	public BuscarOsAdapter(Activity activity) {
		
		// Pegando o inflater a partir da activity passada
		inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		context = activity.getApplicationContext();
		
		ordensServico = new ArrayList<OrdemServico>();
		
	}
	
	public BuscarOsAdapter(Activity activity, ArrayList<OrdemServico> ordensServico) {
		
		// Runs the one-argument constructor first to get the inflater, then replaces its empty
		// list with the given one.
		this(activity);
		
		context = activity.getApplicationContext();
		
		this.ordensServico = ordensServico;
		
	}
	
	/**
	 * Does not notify the ListView; notifyDataSetChanged must follow or the old rows stay on
	 * screen.
	 */
	public void setOrdensServico(ArrayList<OrdemServico> ordensServico) {
		
		this.ordensServico = ordensServico;
	}
	
	@Override
	public int getCount() {
		
		return ordensServico.size();
		
	}

	@Override
	public Object getItem(int pos) {
		
		return ordensServico.get(pos);
		
	}
	
	/**
	 * The id is just the position, so ids shift whenever the list is replaced or reordered.
	 */
	@Override
	public long getItemId(int pos) {
		
		return pos;
	}
	
	@Override
    public View getView(int pos, View view, ViewGroup parent) {
		
		// Caso o objeto da view seja nulo, incha-se o xml correspondente
		if(view == null) {
			view = this.inflater.inflate(R.layout.busca_valorizacao_os_item, parent, false);
		}
		// Caso contrario, reconfigura-se a cor do background
		else{
			// A recycled row gets its background reset to 0, which is fully transparent, so a
			// color from its previous use does not carry over.
			view.setBackgroundColor(0);
		}
		
		LinearLayout llItem = (LinearLayout)view.findViewById(R.id.llItem);
		FrameLayout flMaisResultados = (FrameLayout)view.findViewById(R.id.flMaisResultados);
		
		// Every row shows the item layout and hides flMaisResultados, so a recycled row always
		// comes back in item form.
		llItem.setVisibility(View.VISIBLE);
		flMaisResultados.setVisibility(View.GONE);
		
		// pegando o holder da view
		final ViewHolder holder = new ViewHolder();
		holder.llItem = (LinearLayout)view.findViewById(R.id.llItem);
		holder.tvNomeCliente = (TextView)view.findViewById(R.id.tvNomeCliente);
		holder.tvCodOs = (TextView)view.findViewById(R.id.tvCodOs);
		holder.tvConsultor = (TextView)view.findViewById(R.id.tvConsultor);
		holder.tvChassi = (TextView)view.findViewById(R.id.tvChassi);
		holder.tvPlaca = (TextView)view.findViewById(R.id.tvPlaca);
		holder.tvAnoFabModelo = (TextView)view.findViewById(R.id.tvAnoFabModelo);
		holder.tvVeiculo = (TextView)view.findViewById(R.id.tvVeiculo);
		holder.tvTotal = (TextView)view.findViewById(R.id.tvTotal);
		
		// setando o holder da view
		view.setTag(holder);
		
		// Declared final so the click listener below captures the item for this exact position.
		final OrdemServico ordemServico = (OrdemServico) getItem(pos);
		
		holder.tvNomeCliente.setText(ordemServico.getNomeCliente());
		holder.tvCodOs.setText(ordemServico.getCodigoOs());
		holder.tvConsultor.setText(ordemServico.getNomeConsultor());
		holder.tvChassi.setText(ordemServico.getChassi());
		holder.tvPlaca.setText(ordemServico.getPlaca());
		holder.tvAnoFabModelo.setText(ordemServico.getAnoFabricacaoModelo());
		holder.tvVeiculo.setText(ordemServico.getVeiculo());
		holder.tvTotal.setText(TextFormatter.formatCurrency(TextFormatter.fromRealStringToDoubleString(String.valueOf(ordemServico.getTotal()))));
		
		// Seta cor da OS com base no seu estado: Aberta ou Fechada
		if(ordemServico.getStatus().equals("A")){
			holder.tvCodOs.setTextColor(Color.parseColor(COR_OS_ABERTA));
			holder.tvNomeCliente.setTextColor(Color.parseColor(COR_OS_ABERTA));
			holder.tvCodOs.setTextColor(Color.parseColor(COR_OS_ABERTA));
			holder.tvConsultor.setTextColor(Color.parseColor(COR_OS_ABERTA)); 
			holder.tvChassi.setTextColor(Color.parseColor(COR_OS_ABERTA));
			holder.tvPlaca.setTextColor(Color.parseColor(COR_OS_ABERTA));
			holder.tvAnoFabModelo.setTextColor(Color.parseColor(COR_OS_ABERTA));
			holder.tvVeiculo.setTextColor(Color.parseColor(COR_OS_ABERTA));
			holder.tvTotal.setTextColor(Color.parseColor(COR_OS_ABERTA)); 
		}
		// OS Fechada
		else{
			holder.tvCodOs.setTextColor(Color.parseColor(COR_OS_FECHADA));
			holder.tvNomeCliente.setTextColor(Color.parseColor(COR_OS_FECHADA));
			holder.tvCodOs.setTextColor(Color.parseColor(COR_OS_FECHADA));
			holder.tvConsultor.setTextColor(Color.parseColor(COR_OS_FECHADA));
			holder.tvChassi.setTextColor(Color.parseColor(COR_OS_FECHADA));
			holder.tvPlaca.setTextColor(Color.parseColor(COR_OS_FECHADA));
			holder.tvAnoFabModelo.setTextColor(Color.parseColor(COR_OS_FECHADA));
			holder.tvVeiculo.setTextColor(Color.parseColor(COR_OS_FECHADA));
			holder.tvTotal.setTextColor(Color.parseColor(COR_OS_FECHADA));
		}
		
		// The listener is replaced on each getView call, so a recycled row opens the item it now
		// shows, not the one it showed before.
		holder.llItem.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				// Criando e enviando a intent para a ValorizacaoActivity com o OrdemServico como extra
				Intent intent = new Intent(context, ValorizacaoActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra(EXTRA_ORDEM_SERVICO, ordemServico);
				context.startActivity(intent);
			}
		});
		
		return view;
		
	}
	
	/**
     * Definindo o holder que irá armazenar os objetos de cada item
     * da lista
     * localizado dentro do xml de cada item
     */
    private static class ViewHolder {
    	
    	public TextView tvNomeCliente;
    	public TextView tvCodOs;
    	public TextView tvConsultor;
    	public TextView tvChassi;
    	public TextView tvPlaca;
    	public TextView tvAnoFabModelo;
    	public TextView tvVeiculo;
    	public TextView tvTotal;
    	
    	public LinearLayout llItem;
    	
    }

}
