package shadow;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

import androidx.core.graphics.ColorUtils;

/**
 * Colores y pinturas para dibujar sombras.
 */
public final class ShadowPainter {
    /**
     * Each colour array matches its stops array in length: three edge, four corner. These static
     * arrays are shared by all instances.
     */
    public static final int[] edgeColors = new int[3];
    public static final float[] edgePositions = {0.0f, 0.5f, 1.0f};
    public static final int[] cornerColors = new int[4];
    public static final float[] cornerPositions = {0.0f, 0.0f, 0.5f, 1.0f};
    public final Path path = new Path();
    public final Paint clearPaint;
    public final Paint shadowPaint;
    public int darkColor;
    public int midColor;
    public int lightColor;
    public final Paint edgeShadowPaint;
    public final Paint cornerShadowPaint;

    public ShadowPainter() {
        this.clearPaint = new Paint();
        this.shadowPaint = new Paint();
        // Must run after shadowPaint is created, since it sets that paint's colour.
        this.setBaseColor(Color.BLACK);
        this.clearPaint.setColor(Color.TRANSPARENT);
        this.cornerShadowPaint = new Paint(Paint.DITHER_FLAG);
        this.cornerShadowPaint.setStyle(Paint.Style.FILL);
        // Copies cornerShadowPaint's dither flag and fill style; later changes to cornerShadowPaint do not carry
        // over.
        this.edgeShadowPaint = new Paint(cornerShadowPaint);
    }

    public final void setBaseColor(int baseColor) {
        this.darkColor = ColorUtils.setAlphaComponent(baseColor, 0x44);
        this.midColor = ColorUtils.setAlphaComponent(baseColor, 0x14);
        this.lightColor = ColorUtils.setAlphaComponent(baseColor, 0x00);
        this.shadowPaint.setColor(this.darkColor);
    }
}
