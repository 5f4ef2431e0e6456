package linx.lib.model.checkin;

import linx.lib.model.RespostaServico;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reply of MANTER_PDF_CHECKIN (the check-in's PDF): the server path of the PDF, fetched through RECUPERAR_PDF.
 * PdfUrl may be absent when Erro is not 0.
 */
public class PdfCheckinResposta extends RespostaServico {

    private String pdfUrl;

    private static class PdfCheckinRespostaKeys {
        public static final String PDF_URL = "PdfUrl";
    }

    public PdfCheckinResposta(JSONObject jsonObj) throws JSONException {
        super(jsonObj.getJSONObject("Resposta"));
        pdfUrl = jsonObj.optString(PdfCheckinRespostaKeys.PDF_URL, null);
    }

    public String getPdfUrl() {
        return pdfUrl;
    }
}
