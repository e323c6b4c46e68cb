// Stand-in for the PDFView of the PdfView library, which no registry serves: rendering PDFs is out
// of scope, so this view only reads the asset and shows its name, page count and size as text.
package com.pdfview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PDFView extends TextView {
    private static final Pattern PAGE = Pattern.compile("/Type\\s*/Page(?!s)");

    private String assetName;

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PDFView fromAsset(String name) {
        assetName = name;
        return this;
    }

    public PDFView show() {
        byte[] data;
        try (InputStream in = getContext().getAssets().open(assetName)) {
            data = in.readAllBytes();
        } catch (IOException | RuntimeException e) {
            data = null;
        }
        String text = data == null ? "" : new String(data, StandardCharsets.ISO_8859_1);
        if (!text.startsWith("%PDF-")) {
            setText("Could not open document: " + assetName);
            return this;
        }
        int pages = 0;
        Matcher m = PAGE.matcher(text);
        while (m.find()) {
            pages++;
        }
        setText("Document: " + assetName + "\nPages: " + pages + "\nSize: " + data.length + " bytes");
        return this;
    }
}
