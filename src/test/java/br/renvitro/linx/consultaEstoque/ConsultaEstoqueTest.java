/*
 * Drives the stock search screens against the test server's tables and reads the results back from
 * the views and from the server's rows. Most helpers poll with waitUntil, because spinner options,
 * the results grid and each server change arrive in the background. searchPolos opens the search
 * with a fixed filter; tiles and waitTiles read the grid in order; openTile opens a vehicle's
 * detail screen; and confirm answers the question dialogs that reserving and photo actions show.
 * vehicle and photo read the server's current rows, so assertions see what the app really stored.
 */
package br.renvitro.linx.consultaEstoque;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TextView;

import br.renvitro.linx.AppTestSupport;
import br.renvitro.linx.R;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class ConsultaEstoqueTest extends AppTestSupport {

    /**
     * Chassis of the first tile in the POLO search, used to find its row on the server and its
     * tile in the grid.
     */
    private static final String COMFORTLINE = "9BWAB45U0ST000001";

    /**
     * Waits for the options to load, selects each position whose label matches (with duplicates
     * the last one wins), then waits until that label is the selection; if no option matches, the
     * last wait can never succeed.
     */
    private static void select(Activity a, int spinner, String label) throws InterruptedException {
        Spinner s = a.findViewById(spinner);
        waitUntil(() -> s.getAdapter() != null);
        for (int i = 0; i < s.getAdapter().getCount(); i++)
            if (s.getAdapter().getItem(i).toString().equals(label)) s.setSelection(i);
        waitUntil(() -> s.getSelectedItem().toString().equals(label));
    }

    /** Opens the stock search and asks for the new POLOs over R$ 80 mil. */
    private Activity searchPolos() throws Exception {
        // Logs in as carlos and opens the search from its entry.
        Activity a = openEntry(loginAs("carlos", "vw2026"), "Consulta de Estoque");
        select(a, R.id.spFamiliaVeiculo, "POLO");
        select(a, R.id.spPreco, "Maior que 80");
        a.findViewById(R.id.btFiltrar).performClick();
        return a;
    }

    /** The text of each tile's field; "+" for the tile that loads the next page. */
    private static List<String> tiles(Activity a, int field) {
        // Every tile is built fresh with getView(i, null, grid), so it is read even when it is not
        // laid out on screen.
        GridView grid = a.findViewById(R.id.gvVeiculos);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            View tile = grid.getAdapter().getView(i, null, grid);
            // A visible flMaisResultados layout marks the load-more tile, which has no model text
            // of its own.
            out.add(tile.findViewById(R.id.flMaisResultados).getVisibility() == View.VISIBLE ? "+"
                    : ((TextView) tile.findViewById(field)).getText().toString());
        }
        return out;
    }

    /**
     * The whole list is compared, order and count included: three models followed by "+" means
     * another page exists.
     */
    private static void waitTiles(Activity a, String... models) throws InterruptedException {
        waitUntil(() -> tiles(a, R.id.tvDescricaoModelo).equals(Arrays.asList(models)));
    }

    /** Taps the grid's tile and opens the detail screen it starts. */
    private static Activity openTile(Activity list, int position) throws Exception {
        GridView grid = list.findViewById(R.id.gvVeiculos);
        // No view is passed, and the position also serves as the row id.
        grid.performItemClick(null, position, position);
        return open(shadowOf(list).getNextStartedActivity());
    }

    /**
     * Searches every dialog shown so far for a showing AlertDialog with exactly this message, then
     * presses its positive button. A one-element array holds the match because the lambda cannot
     * assign a local variable; if several match, the last one found is used.
     */
    private static void confirm(String question) throws InterruptedException {
        AlertDialog[] asked = new AlertDialog[1];
        waitUntil(() -> {
            for (Dialog d : ShadowDialog.getShownDialogs())
                if (d instanceof AlertDialog && d.isShowing() && question.equals(String.valueOf(shadowOf((AlertDialog) d).getMessage())))
                    asked[0] = (AlertDialog) d;
            return asked[0] != null;
        });
        asked[0].getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /**
     * An absent chassis fails the test with the chassis as the message.
     */
    private JsonObject vehicle(String chassi) {
        for (JsonElement v : server.table("estoque"))
            if (v.getAsJsonObject().get("chassi").getAsString().equals(chassi)) return v.getAsJsonObject();
        throw new AssertionError(chassi);
    }

    /**
     * Returns null when no row has the id, so a test can wait for a photo to appear (5) or to be
     * removed (2).
     */
    private JsonObject photo(long id) {
        for (JsonElement p : server.table("estoque_fotos"))
            if (p.getAsJsonObject().get("idFoto").getAsLong() == id) return p.getAsJsonObject();
        return null;
    }

    @Test
    public void searchListsMatchingVehiclesInOrderPageByPage() throws Exception {
        Activity a = searchPolos();
        waitTiles(a, "Polo 1.0 TSI Comfortline", "Polo 1.0 TSI Highline", "Polo 1.0 MPI", "+");
        // The third child of the branch row is expected to be the Norte box; checking and then
        // unchecking it leaves the filter as it was for the sort below.
        ViewGroup filiais = a.findViewById(R.id.llFiltroFiliais);
        CheckBox norte = (CheckBox) filiais.getChildAt(2);
        assertEquals("Renvitro Norte", norte.getText().toString());
        norte.setChecked(true);
        norte.setChecked(false);

        // With the highest price first, the GTS at R$ 149.900,00 leads and the Comfortline drops
        // to third; "+" remains because a page here shows three vehicles.
        select(a, R.id.spOrdenacaoNovo, "Maior preço");
        waitTiles(a, "Polo GTS 1.4 TSI", "Polo 1.0 TSI Highline", "Polo 1.0 TSI Comfortline", "+");
        assertEquals("R$ 149.900,00", tiles(a, R.id.tvPreco).get(0));

        ((GridView) a.findViewById(R.id.gvVeiculos)).performItemClick(null, 3, 3);
        // Tapping position 3, the "+" tile, adds the next page; four models and no "+" means the
        // list is complete.
        waitTiles(a, "Polo GTS 1.4 TSI", "Polo 1.0 TSI Highline", "Polo 1.0 TSI Comfortline", "Polo 1.0 MPI");

        // The price label " " clears the price filter, and Usado switches to used cars.
        select(a, R.id.spFamiliaVeiculo, "ARGO");
        select(a, R.id.spPreco, " ");
        select(a, R.id.spNovoUsado, "Usado");
        waitTiles(a, "Argo Drive 1.0");
        // Changing three spinners one at a time could run searches for the combinations in
        // between; the loop fails if any showing alert has a message starting with Nenhum.
        for (Dialog d : ShadowDialog.getShownDialogs()) // none from a search of the new cars
            assertFalse(d.isShowing() && d instanceof AlertDialog && String.valueOf(shadowOf((AlertDialog) d).getMessage()).startsWith("Nenhum"));
    }

    @Test
    public void detailsShowPhotosThatCanBeAddedMadeCoverAndDeleted() throws Exception {
        Activity list = searchPolos();
        waitTiles(list, "Polo 1.0 TSI Comfortline", "Polo 1.0 TSI Highline", "Polo 1.0 MPI", "+");
        // Position 0 is the Comfortline, which has two photos.
        Activity det = openTile(list, 0);
        // Detail fields show their label, a line break and two spaces before the value.
        assertEquals("Preço:\n  R$ 98.900,00", ((TextView) det.findViewById(R.id.tvPreco)).getText().toString());
        assertEquals("Chassi:\n  " + COMFORTLINE, ((TextView) det.findViewById(R.id.tvChassi)).getText().toString());
        Gallery gallery = det.findViewById(R.id.gFotos);
        assertEquals(2, gallery.getAdapter().getCount());

        // The menu item starts the camera for a result; cameraOutput gives a stream to the file
        // the camera is asked to fill.
        shadowOf(det).clickMenuItem(R.id.picture_chassi_actbar);
        Intent camera = shadowOf(det).getNextStartedActivityForResult().intent;
        try (OutputStream out = cameraOutput(camera)) {
            // Photo 1's stored Base64 image is decoded and written, so the upload is a real image.
            out.write(Base64.getDecoder().decode(photo(1).get("imagem").getAsString()));
        }
        // The result carries no data, so the photo can only come from the file written above.
        shadowOf(det).receiveResult(camera, Activity.RESULT_OK, null);
        // The new photo is expected as id 5 on the server and as a third gallery item.
        waitUntil(() -> photo(5) != null && gallery.getAdapter().getCount() == 3);
        assertEquals(COMFORTLINE, photo(5).get("chassi").getAsString());

        // The test expects the cover button to act on the new photo 5, and photo 1, the earlier
        // cover, to lose its flag.
        det.findViewById(R.id.ibCapa).performClick();
        confirm("Deseja definir esta foto como capa?");
        waitUntil(() -> photo(5).get("capa").getAsBoolean());
        assertFalse(photo(1).get("capa").getAsBoolean());

        // Selects the second gallery item, photo 2, before deleting; photo 1 must stay.
        gallery.performItemClick(null, 1, 1);
        det.findViewById(R.id.ibExcluirFoto).performClick();
        confirm("Deseja realmente remover esta foto?");
        waitUntil(() -> photo(2) == null && gallery.getAdapter().getCount() == 2);
        assertNotNull(photo(1));
    }

    @Test
    public void reservedVehicleShowsReservedInNewSearch() throws Exception {
        Activity list = searchPolos();
        waitTiles(list, "Polo 1.0 TSI Comfortline", "Polo 1.0 TSI Highline", "Polo 1.0 MPI", "+");
        Activity det = openTile(list, 0);
        shadowOf(det).clickMenuItem(R.id.reservar_actbar);
        confirm("Tem certeza que deseja reservar este veículo?");
        // Reserving sets the server row's availability code to R, and the detail label then reads
        // RESERVADO.
        waitUntil(() -> vehicle(COMFORTLINE).get("codigoDisponibilidade").getAsString().equals("R"));
        waitUntil(() -> ((TextView) det.findViewById(R.id.tvDescricaoDisponibilidade)).getText().toString().equals("Disponibilidade:\n  RESERVADO"));

        ViewGroup disponibilidades = list.findViewById(R.id.llDisponibilidades);
        // Each availability row is a group whose second child is the checkbox; its text is trimmed
        // before it is compared.
        for (int i = 0; i < disponibilidades.getChildCount(); i++) {
            CheckBox cb = (CheckBox) ((ViewGroup) disponibilidades.getChildAt(i)).getChildAt(1);
            if (cb.getText().toString().trim().equals("RESERVADO")) cb.setChecked(true);
        }
        list.findViewById(R.id.btFiltrar).performClick();
        GridView grid = list.findViewById(R.id.gvVeiculos);
        // Finds the Comfortline's tile by the chassis in tvIdVeiculo and waits for its title
        // background to take the reserved color #d0c70f.
        waitUntil(() -> {
            View tile = grid.getAdapter().getView(tiles(list, R.id.tvIdVeiculo).indexOf(COMFORTLINE), null, grid);
            return ((ColorDrawable) tile.findViewById(R.id.llFundoTitulo).getBackground()).getColor() == Color.parseColor("#d0c70f");
        });
    }

    @Test
    public void searchMatchingNothingShowsEmptyMessageAndNoCars() throws Exception {
        Activity a = searchPolos();
        waitTiles(a, "Polo 1.0 TSI Comfortline", "Polo 1.0 TSI Highline", "Polo 1.0 MPI", "+");
        ((EditText) a.findViewById(R.id.etModelo)).setText("Fusca");
        a.findViewById(R.id.btFiltrar).performClick();
        waitUntil(() -> shownMessage() != null);
        assertEquals("Nenhum veículo encontrado com os filtros informados.", shownMessage());
        // The last search's cars are gone from the grid.
        assertEquals(0, ((GridView) a.findViewById(R.id.gvVeiculos)).getCount());
    }
}
