/*
 * Shows a PDF instruction manual from the app assets. The file is chosen by comparing the
 * localized R.string.Instructions text with the known translations.
 */
package com.tordadex.lightshow.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.tordadex.lightshow.R;
import com.pdfview.PDFView;

public class InstructionActivity extends AppCompatActivity {

    private void onBackClicked(View view) {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_instruction);

        PDFView pdfView = findViewById(R.id.pdfView);

        Log.e("","");

        // The resource value acts as a language selector. If no case matches, no document is
        // loaded and the view stays empty.
        switch(getString(R.string.Instructions)) {
            case "使用说明":
                pdfView.fromAsset("Instructions_ch.pdf").show();
                break;
            case "Instrucciones":
                pdfView.fromAsset("Instructions_es.pdf").show();
                break;
            case "Istruzioni":
                pdfView.fromAsset("Instructions_it.pdf").show();
                break;
            case "Anleitung":
                pdfView.fromAsset("Instructions_de.pdf").show();
                break;
            case "使用方法":
                pdfView.fromAsset("Instructions_jp.pdf").show();
                break;
            case "Instruction":
                pdfView.fromAsset("Instructions_en.pdf").show();
                break;
            case "Mode d'emploi":
                pdfView.fromAsset("Instructions_fr.pdf").show();
                break;
            case "Инструкция":
                pdfView.fromAsset("Instructions_ru.pdf").show();
                break;
        }

        findViewById(R.id.btn_back).setOnClickListener(this::onBackClicked);
    }
}
