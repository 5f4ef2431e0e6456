package linx.lib.model.checkin;

import linx.lib.model.RespostaServico;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reply of IMPRESSAO_OS (the service order's PDF): the server path of the PDF, fetched through RECUPERAR_PDF.
 * PdfUrl may be absent when Erro is not 0.
 */
public class PdfOSResposta extends RespostaServico {

    private String pdfUrl;

    private static class PdfOSRespostaKeys {
        public static final String PDF_URL = "PdfUrl";
    }

    public PdfOSResposta(JSONObject jsonObj) throws JSONException {
        super(jsonObj.getJSONObject("Resposta"));
        pdfUrl = jsonObj.optString(PdfOSRespostaKeys.PDF_URL, null);
    }

    public String getPdfUrl() {
        return pdfUrl;
    }
}
