package shadow;

import android.graphics.Paint;
import android.graphics.Path;

import androidx.core.graphics.ColorUtils;

/**
 * Colores y pinturas para dibujar sombras.
 */
public final class ShadowPainter {
    /**
     * Each colour array matches its stops array in length: three fills, four edges. These static
     * arrays are shared by all instances.
     */
    public static final int[] sFillColors = new int[3];
    public static final float[] sFillStops = {0.0f, 0.5f, 1.0f};
    public static final int[] sEdgeColors = new int[4];
    public static final float[] sEdgeStops = {0.0f, 0.0f, 0.5f, 1.0f};
    public final Path path = new Path();
    public final Paint clearPaint;
    public final Paint shadowPaint;
    public int darkColor;
    public int midColor;
    public int lightColor;
    public final Paint cornerPaint;
    public final Paint fillPaint;

    public ShadowPainter() {
        this.clearPaint = new Paint();
        this.shadowPaint = new Paint();
        // Must run after shadowPaint is created, since it sets that paint's colour.
        this.setBaseColor(0xff000000);
        // Colour 0 is fully transparent.
        this.clearPaint.setColor(0);
        this.fillPaint = new Paint(Paint.DITHER_FLAG);
        this.fillPaint.setStyle(Paint.Style.FILL);
        // Copies fillPaint's dither flag and fill style; later changes to fillPaint do not carry
        // over.
        this.cornerPaint = new Paint(fillPaint);
    }

    public final void setBaseColor(int baseColor) {
        this.darkColor = ColorUtils.setAlphaComponent(baseColor, 0x44);
        this.midColor = ColorUtils.setAlphaComponent(baseColor, 0x14);
        this.lightColor = ColorUtils.setAlphaComponent(baseColor, 0x00);
        this.shadowPaint.setColor(this.darkColor);
    }
}
