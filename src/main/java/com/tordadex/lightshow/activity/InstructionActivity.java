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

        switch(getString(R.string.Instructions)) {
            case "使用说明":
                pdfView.V0("Instructions_ch.pdf").W0();
                break;
            case "Instrucciones":
                pdfView.V0("Instructions_es.pdf").W0();
                break;
            case "Istruzioni":
                pdfView.V0("Instructions_it.pdf").W0();
                break;
            case "Anleitung":
                pdfView.V0("Instructions_de.pdf").W0();
                break;
            case "使用方法":
                pdfView.V0("Instructions_jp.pdf").W0();
                break;
            case "Instruction":
                pdfView.V0("Instructions_en.pdf").W0();
                break;
            case "Mode d'emploi":
                pdfView.V0("Instructions_fr.pdf").W0();
                break;
            case "Инструкция":
                pdfView.V0("Instructions_ru.pdf").W0();
                break;
        }

        findViewById(R.id.btn_back).setOnClickListener(this::onBackClicked);
    }
}
