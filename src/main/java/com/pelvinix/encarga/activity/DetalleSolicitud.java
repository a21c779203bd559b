package com.pelvinix.encarga.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.bumptech.glide.Glide;
import com.pelvinix.encarga.R;

/**
 * A request's detail, built from the extras of its caller: DetalleServicioCliente, ServiciosProgramados
 * and ListadoSolicitudesDisponibles after taking it, SolicitudesAtendidas, and Principal for the
 * messenger's active service. For a messenger's request that is not attended yet it leads on to
 * Novedades, as SolicitudesEjecucion does. It always closes with RESULT_OK, on which
 * SolicitudesAtendidas reloads its list.
 */
public class DetalleSolicitud extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detalle_solicitud);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(v -> finish());
        setResult(RESULT_OK);

        Intent intent = getIntent();
        // The callers spell the year añoServicio (ServiciosProgramados) or anio
        // (SolicitudesAtendidas), and the guide codGuia or numGuia (Principal).
        String anio = intent.hasExtra("añoServicio") ? intent.getStringExtra("añoServicio") : intent.getStringExtra("anio");
        String codGuia = intent.hasExtra("codGuia") ? intent.getStringExtra("codGuia") : intent.getStringExtra("numGuia");
        ((TextView) findViewById(R.id.anioDetalle)).setText(anio);
        ((TextView) findViewById(R.id.numGuiaDetalle)).setText(codGuia);
        mostrar(R.id.numSolicitudDetalle, "codSolicitud");
        mostrar(R.id.tipoSolDetalle, "nomTipoSol");
        mostrar(R.id.tipoTransporteDetalle, "tipoTransporte");
        mostrar(R.id.tipoEmpaqueDetalle, "tipoEmpaque");
        mostrar(R.id.distanciaDetalle, "distancia");
        mostrar(R.id.valDeclaradoDetalle, "valDeclarado");
        mostrar(R.id.valorDetalle, "valor");
        mostrar(R.id.nomUsuarioDetalle, "nomUsuario");
        mostrar(R.id.telUsuarioDetalle, "telUsuario");
        mostrar(R.id.nomClienteCostoDetalle, "nomClienteCosto");
        mostrar(R.id.nomCentroCostoDetalle, "nomCentroCosto");
        mostrar(R.id.obsSolicitudDetalle, "obsSolicitud");
        mostrar(R.id.ciudadOrigenDetalle, "nomCiudadOrigen");
        mostrar(R.id.dirOrigenDetalle, "dirOrigen");
        mostrar(R.id.quienEntregaDetalle, "quienEntrega");
        mostrar(R.id.telEntregaDetalle, "telEntrega");
        mostrar(R.id.obsOrigenDetalle, "obsOrigen");
        mostrar(R.id.ciudadDestinoDetalle, "nomCiudadDestino");
        mostrar(R.id.dirDestinoDetalle, "dirDestino");
        mostrar(R.id.quienRecibeDetalle, "quienRecibe");
        mostrar(R.id.telRecibeDetalle, "telRecibe");
        mostrar(R.id.obsDestinoDetalle, "obsDestino");

        // State "3" is a delivered request: its proof is shown, as the other detail screens do.
        if (TextUtils.equals(intent.getStringExtra("codEstado"), "3")) {
            mostrar(R.id.nomRecibeDetalle, "nomRecibe");
            mostrar(R.id.cedRecibeDetalle, "cedRecibe");
            mostrar(R.id.teleRecibeDetalle, "teleRecibe");
            Glide.with(this).load(intent.getStringExtra("firmaRecibe") + "")
                    .into((ImageView) findViewById(R.id.imagenFirmaDetalle));
            findViewById(R.id.llDatosEntregaDetalle).setVisibility(View.VISIBLE);
        }

        if (TextUtils.equals(intent.getStringExtra("tipoUsuario"), "mensajero")
                && !TextUtils.equals(intent.getStringExtra("tipoLlamado"), "atendidos")) {
            View buttonNovedades = findViewById(R.id.buttonNovedadesDetalle);
            buttonNovedades.setVisibility(View.VISIBLE);
            buttonNovedades.setOnClickListener(v -> {
                Intent novedades = new Intent(this, Novedades.class);
                novedades.putExtras(intent);
                novedades.putExtra("codGuia", codGuia);
                novedades.putExtra("añoServicio", anio);
                startActivity(novedades);
                finish();
            });
        }
    }

    private void mostrar(int id, String extra) {
        ((TextView) findViewById(id)).setText(getIntent().getStringExtra(extra));
    }
}
