/*
 * Shows a courier's route stops, fetched from the server's /rutamensajero endpoint, in a
 * RecyclerView. onCreate prepares shared preferences, the listadoRutas list and a receiver for
 * "update_screen_rutas" that triggers a new fetch. onViewCreated binds views through the host
 * activity and starts the first fetch only when ControllerSingleton reports the courier as
 * operational. WebServiceGetRutas clears listadoRutas and sends a Volley GET tagged
 * "getServicios". Its listeners switch between three layouts: waiting (layoutMacroEsperaRutas),
 * list (linearHabilitarServiciosEjecucion) and empty (relativeLayoutSinServiciosEjecucion).
 * reload, called by the refresh item and on return from DetalleRuta, hides the refresh item
 * through mostrarMenuUpdate until a listener shows it again.
 */
package com.pelvinix.encarga.fragment.mensajero;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.pelvinix.encarga.R;
import com.pelvinix.encarga.Text.FontStylerView;
import com.pelvinix.encarga.activity.detalleRuta.DetalleRuta;
import com.pelvinix.encarga.adapter.RutasAdapter;
import com.pelvinix.encarga.beans.Ruta;
import com.pelvinix.encarga.helper.AlertasErrores;
import com.pelvinix.encarga.sharedPreferences.gestionSharedPreferences;
import com.pelvinix.encarga.vars.vars;
import com.pelvinix.encarga.volley.ControllerSingleton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Rutas extends Fragment {
	public vars variables;
	private RecyclerView recycler_view_rutas;
	private TextView numServiciosEjecucion;
	private gestionSharedPreferences sharedPreferences;
	Context context;
	LinearLayout linearHabilitarServiciosEjecucion;
	RelativeLayout layoutMacroEsperaRutas;
	RelativeLayout relativeLayoutSinServiciosEjecucion;
	LinearLayoutManager mLayoutManager;
	private BroadcastReceiver broadcast_receiver_update, mRegistrationBroadcastReceiver;
	private String versionActualApp;
	/**
	 * Every RutasAdapter built here gets this same list instance. WebServiceGetRutas fills it in
	 * place, and the adapter sees the rows after notifyDataSetChanged.
	 */
	private ArrayList<Ruta> listadoRutas;
	private RutasAdapter mAdapter;
	private FrameLayout flServiciosEjecucionMensajero;
	private FontStylerView timeStampTramite;
	AlertasErrores alertarErrores;
	private MenuItem menuUpdate;
	/**
	 * onPrepareOptionsMenu reads this to show or hide the refresh item. reload sets it false
	 * before fetching, and the Volley listeners set it back to true.
	 */
	private boolean mostrarMenuUpdate = true;

	public Rutas() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Without this, onCreateOptionsMenu and onPrepareOptionsMenu are not called for this
		// fragment, and the refresh item never appears.
		setHasOptionsMenu(true);
		sharedPreferences = new gestionSharedPreferences(getActivity().getApplicationContext());
		listadoRutas = new ArrayList<>();
		variables = new vars();
		context = getActivity();

		// Unlike reload, this receiver only resets the three layouts to the waiting state and
		// fetches again. It leaves the adapter and mostrarMenuUpdate as they are.
		broadcast_receiver_update = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {

				if (intent.getAction().equals("update_screen_rutas")) {
					Rutas.this.context = getActivity();
					Log.i("encargaya", "Reload pedro now: update_serv_ejecu");

					relativeLayoutSinServiciosEjecucion.setVisibility(View.GONE);
					layoutMacroEsperaRutas.setVisibility(View.VISIBLE);
					linearHabilitarServiciosEjecucion.setVisibility(View.GONE);
					WebServiceGetRutas();
				}
			}
		};

		// Registered on the activity for the fragment's lifetime and unregistered in onDestroy.
		getActivity().registerReceiver(broadcast_receiver_update, new IntentFilter("update_screen_rutas"));
	}

	@Override

	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Views are looked up on the host activity, not on the view argument, so these ids must be
		// in the activity's hierarchy once the fragment layout is attached.
		flServiciosEjecucionMensajero = (FrameLayout) getActivity().findViewById(R.id.flServiciosCliente);
		layoutMacroEsperaRutas = (RelativeLayout) getActivity().findViewById(R.id.layoutMacroEsperaRutas);

		relativeLayoutSinServiciosEjecucion = (RelativeLayout) getActivity().findViewById(R.id.relativeLayoutSinServiciosEjecucion);
		numServiciosEjecucion = (TextView) getActivity().findViewById(R.id.numServiciosEjecucion);
		linearHabilitarServiciosEjecucion = (LinearLayout) getActivity().findViewById(R.id.linearHabilitarServiciosEjecucion);

		recycler_view_rutas = (RecyclerView) getActivity().findViewById(R.id.recycler_view_rutas);

		mLayoutManager = new LinearLayoutManager(getActivity());
		// A row tap opens DetalleRuta with the Ruta as an extra. onActivityResult reloads whatever
		// the request code, so the 1 is never checked.
		mAdapter = new RutasAdapter(getActivity(), listadoRutas, ruta -> {
			Intent intent = new Intent(getActivity(), DetalleRuta.class);
			intent.putExtra("ruta", ruta);

			startActivityForResult(intent, 1);
		});

		recycler_view_rutas.setHasFixedSize(true);
		recycler_view_rutas.setLayoutManager(mLayoutManager);
		recycler_view_rutas.setItemAnimator(new DefaultItemAnimator());
		recycler_view_rutas.setAdapter(mAdapter);

		try {
            // If the package is not found, versionActualApp stays null.
            versionActualApp = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

		// If the courier is not operational, no request goes out and the empty layout replaces the
		// waiting one.
		if (ControllerSingleton.isOperativoMensajero())
			WebServiceGetRutas();
		else {
			layoutMacroEsperaRutas.setVisibility(View.GONE);
			relativeLayoutSinServiciosEjecucion.setVisibility(View.VISIBLE);
		}

	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_rutas, container, false);
	}

	@Override
	public void onPause() {
		super.onPause();

	}

	@Override
	public void onResume() {
		super.onResume();

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Reloads on every return, regardless of requestCode, resultCode or data.
		reload();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Uses the same tag under which WebServiceGetRutas queues its request.
		ControllerSingleton.getInstance().cancelPendingReq("getServicios");
		// getActivity can return null once the fragment is detached.
		if (getActivity() != null) {
			getActivity().unregisterReceiver(broadcast_receiver_update);
		}
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		// action_actualizar comes from menu_update, inflated in onCreateOptionsMenu. Its
		// visibility is reapplied from mostrarMenuUpdate each time the menu is prepared.
		menuUpdate = menu.findItem(R.id.action_actualizar);
		menuUpdate.setVisible(mostrarMenuUpdate);
		super.onPrepareOptionsMenu(menu);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.menu_update, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	/**
	 * Sets the waiting state on the views already held, then looks them up again and builds a
	 * fresh adapter over the same listadoRutas. After that it hides the refresh item and fetches
	 * only if the courier is operational.
	 */
	private void reload() {

		layoutMacroEsperaRutas.setVisibility(View.VISIBLE);
		linearHabilitarServiciosEjecucion.setVisibility(View.GONE);
		relativeLayoutSinServiciosEjecucion.setVisibility(View.GONE);
		flServiciosEjecucionMensajero = (FrameLayout) getActivity().findViewById(R.id.flServiciosCliente);
		layoutMacroEsperaRutas = (RelativeLayout) getActivity().findViewById(R.id.layoutMacroEsperaRutas);

		relativeLayoutSinServiciosEjecucion = (RelativeLayout) getActivity().findViewById(R.id.relativeLayoutSinServiciosEjecucion);
		numServiciosEjecucion = (TextView) getActivity().findViewById(R.id.numServiciosEjecucion);
		linearHabilitarServiciosEjecucion = (LinearLayout) getActivity().findViewById(R.id.linearHabilitarServiciosEjecucion);

		recycler_view_rutas = (RecyclerView) getActivity().findViewById(R.id.recycler_view_rutas);

		mLayoutManager = new LinearLayoutManager(getActivity());
		mAdapter = new RutasAdapter(getActivity(), listadoRutas, ruta -> {
			Intent intent = new Intent(getActivity(), DetalleRuta.class);
			intent.putExtra("ruta", ruta);

			startActivityForResult(intent, 1);

		});

		recycler_view_rutas.setHasFixedSize(true);
		recycler_view_rutas.setLayoutManager(mLayoutManager);
		recycler_view_rutas.setItemAnimator(new DefaultItemAnimator());
		recycler_view_rutas.setAdapter(mAdapter);
		// Hiding the item before the fetch stops refresh from being chosen again while a request
		// is pending.
		this.mostrarMenuUpdate = false;
		getActivity().invalidateOptionsMenu();


		if (ControllerSingleton.isOperativoMensajero())
			WebServiceGetRutas();
		else {
			layoutMacroEsperaRutas.setVisibility(View.GONE);
			relativeLayoutSinServiciosEjecucion.setVisibility(View.VISIBLE);
			// No request went out, so refresh stays available.
			mostrarMenuUpdate = true;
		}

	}

	/**
	 * The refresh item calls reload and consumes the event. Any other item goes to the superclass.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {

			case R.id.action_actualizar:

				reload();

				return true;

			default:

				return super.onOptionsItemSelected(item);

		}
	}

	/**
	 * The list is cleared before the request is sent, but the adapter is only notified in
	 * onResponse. After an error response the adapter is not told of the clear.
	 */
	private void WebServiceGetRutas() {

		listadoRutas.clear();
		String urlactix = vars.ipservernewapi.concat("/rutamensajero");
		final JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET, urlactix, null,

				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {

						try {
							// A false status is treated like no routes: the empty layout is shown
							// and listadoRutas stays empty.
							if (response.getBoolean("status")) {

								numServiciosEjecucion.setText(response.getString("message") + "");

								JSONArray jsonArray = response.getJSONArray("data");

								int j = 0;
								// ++j in the Ruta label both advances the loop and numbers stops
								// from 1. With three items, the labels are "1. Punto de Recogida",
								// "2. Punto de Recogida" and "3. Punto de Recogida".
								while (j < jsonArray.length()) {

									JSONObject jsonObject = (JSONObject) jsonArray.get(j);

									// Optional fields default to an empty string
									String fecSalida;
									try {
										fecSalida = jsonObject.getString("fecSalida");
									} catch (JSONException ex) {
										fecSalida = "";
									}
									String fecLlegada;
									try {
										fecLlegada = jsonObject.getString("fecLlegada");
									} catch (JSONException ex) {
										fecLlegada = "";
									}
									String codRecogida;
									try {
										codRecogida = jsonObject.getString("codRecogida");
									} catch (JSONException ex) {
										codRecogida = "";
									}

									// A missing required key makes getString throw, which jumps to
									// the outer catch. For example, if the third item lacks
									// horPunto, the two rows already added stay in listadoRutas,
									// the adapter is notified and the error dialog is shown.
									Ruta ruta = new Ruta(
											++j + ". Punto de Recogida",
											jsonObject.getString("horPunto"),
											jsonObject.getString("codMensajero"),
											jsonObject.getString("nomMensajero"),
											jsonObject.getString("tiePunto"),
											jsonObject.getString("nomPunto"),
											jsonObject.getString("dirPunto"),
											jsonObject.getString("nomCiudad"),
											jsonObject.getString("indTipo"),
											jsonObject.getString("nomTipo"),
											jsonObject.getString("codRuta"),
											jsonObject.getString("codLlamada"),
											jsonObject.getString("codPunto"),
											jsonObject.getString("numPos"),
											fecLlegada,
											jsonObject.getString("codEstado"),
											jsonObject.getString("nomEstado"),
											fecSalida,
											codRecogida
									);

									listadoRutas.add(ruta);

								}

								// A true status with an empty data array still shows the list
								// layout, not the empty one.
								layoutMacroEsperaRutas.setVisibility(View.GONE);
								linearHabilitarServiciosEjecucion.setVisibility(View.VISIBLE);

							} else {
								layoutMacroEsperaRutas.setVisibility(View.GONE);
								linearHabilitarServiciosEjecucion.setVisibility(View.GONE);
								relativeLayoutSinServiciosEjecucion.setVisibility(View.VISIBLE);
							}

						} catch (JSONException e) {

            				// Malformed response: hide the loading layout and both content layouts and
            				// show the exception message in a dialog.
            				layoutMacroEsperaRutas.setVisibility(View.GONE);
            				relativeLayoutSinServiciosEjecucion.setVisibility(View.GONE);
        					linearHabilitarServiciosEjecucion.setVisibility(View.GONE);

                            AlertDialog.Builder alertbox = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.AlertDialogTheme));
							alertbox.setMessage(e.getMessage().toString()).setPositiveButton("Aceptar",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface arg0, int arg1) {

                                    }
                                }).show();
                            e.printStackTrace();
                        }

						// notify data changes to list adapater
						mAdapter.notifyDataSetChanged();
						// Re-enables refresh whether or not parsing succeeded, and has the menu
						// prepared again to show it.
						mostrarMenuUpdate = true;
						getActivity().invalidateOptionsMenu();
					}
				}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {

				// The order of these checks matters. In Volley, NoConnectionError extends
				// NetworkError, so it must be tested before NetworkError or its message would
				// never show. A VolleyError matching none of these branches leaves
				// mostrarMenuUpdate false and shows no dialog.
				if (error instanceof TimeoutError) {
					mostrarMenuUpdate = true;
					relativeLayoutSinServiciosEjecucion.setVisibility(View.GONE);
					linearHabilitarServiciosEjecucion.setVisibility(View.GONE);

					AlertDialog.Builder alertbox = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.AlertDialogTheme));
					alertbox.setMessage("Error de conexión, sin respuesta del servidor.").setPositiveButton("Aceptar",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface arg0, int arg1) {

								}
							}).show();

				} else if (error instanceof NoConnectionError) {

					mostrarMenuUpdate = true;
					relativeLayoutSinServiciosEjecucion.setVisibility(View.GONE);
					linearHabilitarServiciosEjecucion.setVisibility(View.GONE);

					AlertDialog.Builder alertbox = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.AlertDialogTheme));
					alertbox.setMessage("Por favor, conectese a la red.").setPositiveButton("Aceptar",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface arg0, int arg1) {

								}
							}).show();

				} else if (error instanceof AuthFailureError) {
					mostrarMenuUpdate = true;
					relativeLayoutSinServiciosEjecucion.setVisibility(View.GONE);
					linearHabilitarServiciosEjecucion.setVisibility(View.GONE);

					AlertDialog.Builder alertbox = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.AlertDialogTheme));
					alertbox.setMessage("Error de autentificación en la red, favor contacte a su proveedor de servicios.")
							.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface arg0, int arg1) {

								}
							}).show();

				} else if (error instanceof ServerError) {
					mostrarMenuUpdate = true;
					relativeLayoutSinServiciosEjecucion.setVisibility(View.GONE);
					linearHabilitarServiciosEjecucion.setVisibility(View.GONE);

					AlertDialog.Builder alertbox = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.AlertDialogTheme));
					alertbox.setMessage("Error server, sin respuesta del servidor.").setPositiveButton("Aceptar",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface arg0, int arg1) {

								}
							}).show();

				} else if (error instanceof NetworkError) {
					// Reached for NetworkError subtypes other than NoConnectionError, which is
					// handled above.
					mostrarMenuUpdate = true;
					relativeLayoutSinServiciosEjecucion.setVisibility(View.GONE);
					linearHabilitarServiciosEjecucion.setVisibility(View.GONE);

					AlertDialog.Builder alertbox = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.AlertDialogTheme));
					alertbox.setMessage("Error de red, contacte a su proveedor de servicios.").setPositiveButton("Aceptar",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface arg0, int arg1) {

								}
							}).show();

				} else if (error instanceof ParseError) {
					mostrarMenuUpdate = true;
					relativeLayoutSinServiciosEjecucion.setVisibility(View.GONE);
					linearHabilitarServiciosEjecucion.setVisibility(View.GONE);

					AlertDialog.Builder alertbox = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.AlertDialogTheme));
					alertbox.setMessage("Error de conversión Parser, contacte a su proveedor de servicios.")
							.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface arg0, int arg1) {

								}
							}).show();
				}
				// Every error ends the wait, and the menu is prepared again to show the refresh item
				// that the branch above restored.
				layoutMacroEsperaRutas.setVisibility(View.GONE);
				getActivity().invalidateOptionsMenu();
			}
		}) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				// Headers are rebuilt on each call, so the "MyToken" value is read from shared
				// preferences when Volley sends the request.
				HashMap<String, String> headers = new HashMap<>();
				headers.put("Content-Type", "application/json; charset=utf-8");
				headers.put("WWW-Authenticate", "xBasic realm=".concat(""));
				headers.put("MyToken", sharedPreferences.getString("MyToken"));
				return headers;
			}
		};

		// Caching is turned off so each fetch reaches the server.
		jsonObjReq.setShouldCache(false);
		// Each attempt waits 20000 ms. With Volley's defaults of one retry and backoff multiplier
		// 1, the retry waits 20000 + 20000 × 1 = 40000 ms.
		jsonObjReq.setRetryPolicy(
				new DefaultRetryPolicy(
						20000,
						DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
						DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
				)
		);
		// The "getServicios" tag lets onDestroy cancel this request.
		ControllerSingleton.getInstance().addToReqQueue(jsonObjReq, "getServicios");

	}

}
