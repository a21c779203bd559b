package com.pelvinix.encarga.activity.docsmensajeros;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.pelvinix.encarga.R;

/**
 * Shows the activity_gestion_docs layout; it has no behaviour of its own.
 */
public class GestionDocs extends AppCompatActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gestion_docs);
    }
}
