/*
 * Follows a client's delivery request through its screens under Robolectric. The vehicle type is
 * chosen in Principal, origin and destination in UbicacionPedido through ObtenerUbicacion, pickup
 * data in DescripcionServicio with a city from BuscarCiudad, the delivery in Entrega and the
 * submission in ConfirmarServicio. Each screen is taken from the one that started it with next,
 * and picker results are handed back with receiveResult, since Robolectric does not deliver them
 * on its own. Geocoder lookups go through a shadow whose answer each test sets, so addresses
 * resolve to fixed coordinates and postal codes. Checks read the extras passed on and the records
 * the backend keeps in servicios.
 */
package com.pelvinix.encarga;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.pelvinix.encarga.activity.BuscarCiudad;
import com.pelvinix.encarga.activity.ConfirmarServicio;
import com.pelvinix.encarga.activity.DescripcionServicio;
import com.pelvinix.encarga.activity.DetalleSolicitud;
import com.pelvinix.encarga.activity.Entrega;
import com.pelvinix.encarga.activity.ListadoSolicitudesDisponibles;
import com.pelvinix.encarga.activity.ObtenerUbicacion;
import com.pelvinix.encarga.activity.Principal;
import com.pelvinix.encarga.activity.UbicacionPedido;
import com.pelvinix.encarga.fragment.cliente.Servicios;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * The shadow replaces the lookup of every Geocoder built in these tests.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = NewRequestTest.ShadowPlacesGeocoder.class)
public class NewRequestTest extends AppTestBase {

    /** Hands the result that the finished picker set back to the caller that started it. */
    private static void answer(Activity caller, Activity picker) {
        // Only a finished picker has a final result to hand over.
        assertTrue(picker.isFinishing());
        // The picker's own intent tells Robolectric which request of the caller this result
        // answers, so the caller's result callback gets the matching request code.
        shadowOf(caller).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(),
                shadowOf(picker).getResultIntent());
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Taps the row of the list that shows this text, once the list has rows. */
    private static void tap(View root, int id, String text) throws Exception {
        RecyclerView list = root.findViewById(id);
        // The adapter fills after loading; waiting for a count above zero avoids searching an
        // empty list.
        await(() -> list.getAdapter().getItemCount() > 0);
        // Measuring 1080 pixels wide and up to 4000 high, then laying out, makes the RecyclerView
        // create its row views; rows past that height are not created and can't be found.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        for (int i = 0; i < list.getChildCount(); i++) {
            ViewGroup row = (ViewGroup) list.getChildAt(i);
            // Each row is matched by the text of its first child, which must be a TextView.
            if (text.equals(((TextView) row.getChildAt(0)).getText().toString())) {
                row.performClick();
                return;
            }
        }
        // A missing row fails the test at once instead of leaving the flow stuck on this step.
        fail("no row " + text);
    }

    /** Google's geocoding servers can't be reached: a Geocoder answers the places given here. */
    @Implements(Geocoder.class)
    public static final class ShadowPlacesGeocoder {
        /**
         * Set per Geocoder instance; left null, every lookup answers null, which the
         * unfound-address test relies on.
         */
        List<Address> places;

        @Implementation
        protected List<Address> getFromLocationName(String locationName, int maxResults) {
            // maxResults is ignored: the same list comes back for any name.
            return places;
        }
    }

    /** The Geocoder of the picker answers this place; the address is typed and accepted. */
    private static void locate(ObtenerUbicacion picker, String address, double lat, double lon, String postal) {
        Address place = new Address(Locale.getDefault());
        place.setLatitude(lat);
        place.setLongitude(lon);
        place.setPostalCode(postal);
        // The picker's own Geocoder is reached through its private field, so only this picker
        // answers the place.
        Geocoder geocoder = ReflectionHelpers.getField(picker, "geocoder");
        ((ShadowPlacesGeocoder) Shadow.extract(geocoder)).places = Collections.singletonList(place);
        // The typed text is the address passed on; the place supplies only its coordinates and
        // postal code.
        type(picker, R.id.direccionObtenerUbicacion, address);
        picker.findViewById(R.id.buttonObtenerUbicacion).performClick();
    }

    /** Searches the city in the BuscarCiudad that the field opens, taps it and hands it back. */
    private static void pickCity(Activity caller, int field, String search, String city) throws Exception {
        caller.findViewById(field).performClick();
        BuscarCiudad buscar = next(caller, BuscarCiudad.class);
        type(buscar, R.id.editTextBuscarCiudad, search);
        ListView list = buscar.findViewById(R.id.listaBuscarCiudad);
        // The search must narrow the list to exactly one city, whose label is then checked.
        await(() -> list.getCount() == 1);
        assertEquals(city, list.getItemAtPosition(0));
        // Clicking position 0 selects the single match, after which BuscarCiudad must be
        // finishing.
        list.performItemClick(null, 0, 0);
        answer(caller, buscar);
    }

    /** Fills every field of the pickup step, in Bogotá. */
    private static void describe(DescripcionServicio descripcion) throws Exception {
        pickCity(descripcion, R.id.ciudadRecogida, "bogota", "Bogotá");
        type(descripcion, R.id.nomPersonaRecogida, "Carla Cliente");
        type(descripcion, R.id.telPersonaRecogida, "3001234567");
        ((RadioButton) descripcion.findViewById(R.id.empaqueCaja)).setChecked(true);
        type(descripcion, R.id.numUnidades, "2");
        type(descripcion, R.id.pesoDeclarado, "3");
        // The two selection lists are searched from the decor view, the whole window of the
        // activity.
        View root = descripcion.getWindow().getDecorView();
        tap(root, R.id.recycler_view_tipos_solicitud, "Documentos");
        tap(root, R.id.recycler_view_centros_costo, "Bodega norte");
    }

    /** Gives Entrega its delivery address through ObtenerUbicacion and a receiver, and goes on. */
    private static ConfirmarServicio deliver(Entrega entrega) throws Exception {
        entrega.findViewById(R.id.tvDireccionEntrega).performClick();
        ObtenerUbicacion picker = next(entrega, ObtenerUbicacion.class);
        // The delivery address resolves to 4.6189, -74.0690 with postal code 110311, values the
        // tests check later.
        locate(picker, "Carrera 7 # 32-16", 4.6189, -74.0690, "110311");
        answer(entrega, picker);
        type(entrega, R.id.tvQuienRecibe, "Rosa Receptora");
        type(entrega, R.id.telefonoQuienRecibe, "3105550101");
        entrega.findViewById(R.id.buttonContinuarEntregaEnable).performClick();
        return next(entrega, ConfirmarServicio.class);
    }

    /** Entrega as DescripcionServicio starts it, for the client logged in. */
    private Entrega entrega(String tipoServicio) {
        // No login runs here, so client code 102 is put in the preferences directly.
        prefs().putString("codUsuario", "102");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Entrega.class);
        // All extras are strings, even coordinates and counts: pickup at Calle 100 in Bogotá
        // (11001), one unit of weight 1, not scheduled.
        String[][] extras = {{"tipoServicio", tipoServicio}, {"codCiudad", "11001"},
                {"nomCiudad", "Bogotá"}, {"latCiudadRecogida", "4.6097"}, {"lonCiudadRecogida", "-74.0817"},
                {"dirRecogida", "Calle 100 # 15-20"}, {"latRecogida", "4.6868"}, {"lonRecogida", "-74.0494"},
                {"nomPersonaRecogida", "Carla Cliente"}, {"telPersonaRecogida", "3001234567"},
                {"codEmpaque", "1"}, {"numUnidades", "1"}, {"pesoDeclarado", "1"},
                {"codTipoSolicitud", "1"}, {"indPrograma", "0"}, {"fecPrograma", ""}};
        for (String[] extra : extras) {
            intent.putExtra(extra[0], extra[1]);
        }
        // setup runs the whole create, start and resume cycle, so the screen is ready for clicks.
        return Robolectric.buildActivity(Entrega.class, intent).setup().get();
    }

    private JSONObject lastRecord() throws Exception {
        JSONArray records = backend.state().getJSONArray("servicios");
        // The newest record is the last one; with no records, index -1 makes getJSONObject throw.
        return records.getJSONObject(records.length() - 1);
    }

    @Test
    public void aRequestGoesFromSolicitarServicioToTheBackendAndTheClientBackToServicios() throws Exception {
        Principal principal = loginToPrincipal(CLIENT, "cliente123");
        NavigationView nav = principal.findViewById(R.id.nav_view);
        // Choosing the request item as the drawer would, then idling, puts the vehicle type list
        // into the frame.
        principal.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_solicitar));
        shadowOf(Looper.getMainLooper()).idle();
        // Tapping Carro opens UbicacionPedido; the record later shows vehicle code 2.
        tap(principal.findViewById(R.id.frame_container), R.id.recycler_view_tipos_vehiculo, "Carro");

        UbicacionPedido ubicacion = next(principal, UbicacionPedido.class);
        ubicacion.findViewById(R.id.editTextOrigen).performClick();
        ObtenerUbicacion origen = next(ubicacion, ObtenerUbicacion.class);
        locate(origen, "Calle 100 # 15-20", 4.6868, -74.0494, "110111");
        // After locating, the picker starts a fresh UbicacionPedido instead of returning a result,
        // so the screen is taken again from the picker.
        ubicacion = next(origen, UbicacionPedido.class);
        ubicacion.findViewById(R.id.editTextDestino).performClick();
        ObtenerUbicacion destino = next(ubicacion, ObtenerUbicacion.class);
        locate(destino, "Carrera 7 # 32-16", 4.6189, -74.0690, "110311");
        ubicacion = next(destino, UbicacionPedido.class);
        ubicacion.findViewById(R.id.buttonContinuarServicio).performClick();

        DescripcionServicio descripcion = next(ubicacion, DescripcionServicio.class);
        describe(descripcion);
        descripcion.findViewById(R.id.buttonContinuarDescripcion).performClick();
        ConfirmarServicio confirmar = deliver(next(descripcion, Entrega.class));
        confirmar.findViewById(R.id.buttonConfirmarServicio).performClick();
        // The next screen starts only after the backend answers the confirmation.
        await(() -> shadowOf(confirmar).peekNextStartedActivity() != null);

        Principal back = next(confirmar, Principal.class);
        assertTrue(back.getSupportFragmentManager().findFragmentById(R.id.frame_container) instanceof Servicios);
        JSONObject record = lastRecord();
        // The new request gets code 6, state 1 and no courier; the box choice became packing code
        // 3, and the declared value is 100000 though none was typed.
        assertEquals("6", record.getString("codSolicitud"));
        assertEquals("102", record.getString("codUsuario"));
        assertEquals("1", record.getString("indEstado"));
        assertEquals("", record.getString("codMensajero"));
        assertEquals("2", record.getString("codVehicu"));
        assertEquals("11001", record.getString("codCiudadRecogida"));
        assertEquals("Calle 100 # 15-20", record.getString("dirOrigen"));
        assertEquals("110111", record.getString("codPostalRecogida"));
        assertEquals("Carrera 7 # 32-16", record.getString("dirDestino"));
        assertEquals("Rosa Receptora", record.getString("nomDestino"));
        assertEquals("Documentos", record.getString("nomTipoSol"));
        assertEquals("Bodega norte", record.getString("nomCentro"));
        assertEquals("3", record.getString("codEmpaque"));
        assertEquals("100000", record.getString("valDeclarado"));
        assertEquals("0", record.getString("indPrograma"));
        RecyclerView servicios = back.findViewById(R.id.recycler_view_servicios);
        await(() -> servicios.getAdapter().getItemCount() == 5);

        // The courier finds it among the requests available at its pickup point.
        prefs().clear();
        loginToPrincipal(COURIER, "mensajero123");
        // Available requests are asked for at the pickup point's coordinates, where three are
        // listed.
        Intent point = new Intent().setClassName("com.pelvinix.encarga", ListadoSolicitudesDisponibles.class.getName())
                .putExtra("latServicio", "4.6868").putExtra("lonServicio", "-74.0494");
        ListadoSolicitudesDisponibles disponibles =
                Robolectric.buildActivity(ListadoSolicitudesDisponibles.class, point).setup().get();
        RecyclerView atThePoint = disponibles.findViewById(R.id.recycler_view_disponibles);
        await(() -> atThePoint.getAdapter().getItemCount() == 3);
        take(disponibles, 2);
        await(() -> shadowOf(disponibles).peekNextStartedActivity() != null);
        DetalleSolicitud taken = next(disponibles, DetalleSolicitud.class);
        assertEquals("6", text(taken, R.id.numSolicitudDetalle));
        // record was read before the courier acted, so this passes only because it is the same
        // JSONObject the backend updated, now holding courier 201.
        assertEquals("201", record.getString("codMensajero"));
    }

    @Test
    public void aRequiredPickupFieldLeftEmptyKeepsTheRequestOnItsStep() throws Exception {
        prefs().putString("codUsuario", "102");
        DescripcionServicio descripcion = Robolectric.buildActivity(DescripcionServicio.class).setup().get();
        describe(descripcion);
        // Only the pickup phone is cleared after filling, so it alone holds the request on this
        // step.
        type(descripcion, R.id.telPersonaRecogida, "");

        descripcion.findViewById(R.id.buttonContinuarDescripcion).performClick();

        assertNotNull(((EditText) descripcion.findViewById(R.id.telPersonaRecogida)).getError());
        assertNull(shadowOf(descripcion).getNextStartedActivity());
    }

    @Test
    public void aCityFromBuscarCiudadAndAnAddressFromObtenerUbicacionReachEntrega() throws Exception {
        // Turned, Entrega still forwards the pickup step's data.
        Entrega entrega = Robolectric.buildActivity(Entrega.class, entrega("1").getIntent()).setup().recreate().get();
        // Searching "med" must leave only Medellín.
        pickCity(entrega, R.id.ciudadEntrega, "med", "Medellín");

        Intent confirmar = deliver(entrega).getIntent();

        assertEquals("Medellín", ((EditText) entrega.findViewById(R.id.ciudadEntrega)).getText().toString());
        // Medellín comes through as code 05001 with latitude 6.2442, followed by the picker's
        // address, latitude and postal code.
        assertEquals("05001", confirmar.getStringExtra("codCiudadEntrega"));
        assertEquals("6.2442", confirmar.getStringExtra("latCiudadEntrega"));
        assertEquals("Carrera 7 # 32-16", confirmar.getStringExtra("dirRecogidaEntrega"));
        assertEquals("4.6189", confirmar.getStringExtra("latDirEntrega"));
        assertEquals("110311", confirmar.getStringExtra("codPostalEntrega"));
        // Without insurance the declared value is 30000 for service type 1; the pickup city and
        // weight are the extras given at the start.
        assertEquals("30000", confirmar.getStringExtra("valDeclarado"));
        assertEquals("11001", confirmar.getStringExtra("codCiudadRecogida"));
        assertEquals("1", confirmar.getStringExtra("pesoDeclarado"));
    }

    @Test
    public void anAddressTheGeocoderDoesNotFindKeepsThePickerOpen() {
        // No places are set on the shadow, so the lookup answers null.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ObtenerUbicacion.class);
        ObtenerUbicacion picker = Robolectric.buildActivity(ObtenerUbicacion.class, intent.putExtra("type", "origen")).setup().get();

        type(picker, R.id.direccionObtenerUbicacion, "Calle que no existe");
        picker.findViewById(R.id.buttonObtenerUbicacion).performClick();

        // The field gets an error, the picker stays open and no origin address reaches the
        // preferences.
        assertNotNull(((EditText) picker.findViewById(R.id.direccionObtenerUbicacion)).getError());
        assertFalse(picker.isFinishing());
        assertNull(prefs().getString("dirOrigen"));
    }

    @Test
    public void theInsuredValueReplacesTheDefault() throws Exception {
        Entrega entrega = entrega("2");
        // With insurance checked, the typed 250000 is what reaches the stored record.
        entrega.findViewById(R.id.checkAsegurarEntrega).performClick();
        type(entrega, R.id.editTextValorDeclarado, "250000");

        ConfirmarServicio confirmar = deliver(entrega);
        confirmar.findViewById(R.id.buttonConfirmarServicio).performClick();
        await(() -> shadowOf(confirmar).peekNextStartedActivity() != null);

        assertEquals("250000", lastRecord().getString("valDeclarado"));
    }

    @Test
    public void aRefusedRequestShowsTheBackendMessage() throws Exception {
        Entrega entrega = entrega("1");
        // Insured with no value: Entrega sends the empty value as is.
        entrega.findViewById(R.id.checkAsegurarEntrega).performClick();

        ConfirmarServicio confirmar = deliver(entrega);
        confirmar.findViewById(R.id.buttonConfirmarServicio).performClick();
        // The progress dialog is the first one shown.
        await(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));

        assertEquals("Escribe el valor declarado del envío.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // The last record is still request 5: the refused request was not stored, while an
        // accepted one became 6 in the first test.
        assertEquals("5", lastRecord().getString("codSolicitud"));
        assertNull(shadowOf(confirmar).getNextStartedActivity());
    }
}
