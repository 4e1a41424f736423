// Stand-in for android-pdfview's PDFView (com.joanzapata.pdfview, not served here; its renderer is native):
// the view keeps the file and page it was given and draws only a plain background.
package com.joanzapata.pdfview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

import java.io.File;

public class PDFView extends View {
    private File file;
    private int page;

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Configurator fromFile(File file) {
        return new Configurator(file);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(Color.LTGRAY);
    }

    public class Configurator {
        private final File file;
        private int defaultPage = 1;

        private Configurator(File file) {
            this.file = file;
        }

        public Configurator defaultPage(int page) {
            defaultPage = page;
            return this;
        }

        public Configurator showMinimap(boolean showMinimap) {
            // Nothing is drawn, so there is no minimap to show.
            return this;
        }

        public Configurator enableSwipe(boolean enableSwipe) {
            // There is one drawn page only, so there is nothing to swipe to.
            return this;
        }

        public void load() {
            PDFView.this.file = file;
            PDFView.this.page = defaultPage;
            invalidate();
        }
    }
}
