/*
 * Turns a Gson JsonArray of quality-control service orders into a list of OrdemServicoCQ, mapping
 * each element with Gson and then sorting the list by delivery date, earliest first. The count of
 * mapped items goes into totalRegistros. NOME_OPERACAO and VALIDADE_OPERACAO are public constants
 * for callers of this response type.
 */
package linx.lib.model.controleDeQualidade;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONException;

public class ObterListaOSCQResposta
{
    public static final String NOME_OPERACAO = "obterListaOSControleQualidade";
    public static final int VALIDADE_OPERACAO = 10;
    
    private int totalRegistros;

    public int getTotalRegistros() {
        return totalRegistros;
    }

    public void setTotalRegistros(int totalRegistros) {
        this.totalRegistros = totalRegistros;
    }

    private ArrayList<OrdemServicoCQ> ordensServico;
    public ArrayList<OrdemServicoCQ> getOrdensServico() { return ordensServico; }
    
    /**
     * On an empty array no sort runs, totalRegistros stays 0 and the list is empty but not null.
     * An element that is not a JSON object makes getAsJsonObject throw IllegalStateException,
     * which ends construction.
     */
    public ObterListaOSCQResposta(JsonArray respostaJson) throws JSONException
    {
        int totalItens = respostaJson.size();
        ordensServico = new ArrayList<OrdemServicoCQ>();
        
        if (totalItens > 0){
            this.setTotalRegistros(totalItens);
            
            for (int i = 0; i < totalItens; i++) {
                JsonElement respostaJsonItem = respostaJson.get(i);
                
                this.setOSResposta(respostaJsonItem.getAsJsonObject());
            }
            
            // If a date fails to parse, the trace is printed and that entry is placed after
            // every entry whose date parses; entries that fail to parse compare as equal.
            Collections.sort(ordensServico, new Comparator<OrdemServicoCQ>() {

				@Override
				public int compare(OrdemServicoCQ a, OrdemServicoCQ b) {
					boolean okA = temDataEntregaValida(a);
					boolean okB = temDataEntregaValida(b);
					if (!okA || !okB) {
						// With a valid and b invalid this returns -1, so a goes first; if both are
						// invalid it returns 0.
						return okA == okB ? 0 : (okA ? -1 : 1);
					}
					try {
						// Reached only when both dates have already parsed, so this parses each
						// date a second time for every comparison.
						return a.getDataEntregaAsDate().compareTo(b.getDataEntregaAsDate());
					} catch (ParseException e) {
						e.printStackTrace();
					}
					return 0;
				}
			});
        }
    }
    
    /**
     * Parses the delivery date and throws the result away, returning only whether the parse
     * succeeded. The comparator calls this for both sides on every comparison, so an entry with a
     * bad date prints a trace many times during one sort.
     */
    private static boolean temDataEntregaValida(OrdemServicoCQ os)
    {
        try {
            os.getDataEntregaAsDate();
            return true;
        } catch (ParseException e) {
            e.printStackTrace();
            return false;
        }
    }
    
    private void setOSResposta(JsonObject pOb) throws JSONException
    {
        Gson gjson = new Gson();
        OrdemServicoCQ os = gjson.fromJson(pOb, OrdemServicoCQ.class);
        ordensServico.add(os);
    }
    
    
}
