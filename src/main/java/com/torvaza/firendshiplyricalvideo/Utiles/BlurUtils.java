package com.torvaza.firendshiplyricalvideo.Utiles;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

/**
 * Blurs bitmaps: RenderScript on API 17 and above, otherwise a stack blur with radius 25.
 */
public class BlurUtils {

    /**
     * Blur radius passed to RenderScript
     */
    private final static int BLUR_RADIUS = 25;

    /**
     * Blur a image using RenderScript on API 17 and above, otherwise with an in-place stack blur
     *
     * @param context A context to access RenderScript
     * @param image   Image to blur
     * @return Image blurred
     */
    static Bitmap blur(Bitmap image, Context context) {
        // The RenderScript path returns a new bitmap and leaves the input untouched. The fallback
        // overwrites the input and returns it, so the input must be mutable or setPixels throws.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return blurWithRenderScript(image, context);
        }
        int width = image.getWidth();
        int height = image.getHeight();
        int pixelCount = width * height;
        int[] pixels = new int[pixelCount];
        image.getPixels(pixels, 0, width, 0, 0, width, height);
        int maxX = width - 1;
        int maxY = height - 1;
        int[] reds = new int[pixelCount];
        int[] greens = new int[pixelCount];
        int[] blues = new int[pixelCount];
        // Holds the clamped source column (horizontal pass) or row offset (vertical pass). It is
        // filled on the first row or column and reused for the rest.
        int[] edgeIndices = new int[Math.max(width, height)];

        // Lookup table dividing a weighted channel sum by the total kernel weight (26 * 26)
        int[] divided = new int[173056];
        // Weights run 1 to 26 and back to 1, totalling 676. The largest weighted sum, 255 * 676 =
        // 172380, stays below 256 * 676 = 173056, so every index fits.
        for (int i = 0; i < 173056; i++) {
            divided[i] = i / 676;
        }

        // Ring buffer with the rgb values of the 51 pixels inside the kernel window
        int[][] stack = new int[51][3];
        int redSum = 0;
        int greenSum = 0;
        int blueSum = 0;
        int redInSum = 0;
        int greenInSum = 0;
        int blueInSum = 0;
        int redOutSum = 0;
        int greenOutSum = 0;
        int blueOutSum = 0;
        int pixelIndex = 0;
        int rowOffset = 0;

        // Horizontal pass
        for (int y = 0; y < height; y++) {
            redSum = 0;
            greenSum = 0;
            blueSum = 0;
            redInSum = 0;
            greenInSum = 0;
            blueInSum = 0;
            redOutSum = 0;
            greenOutSum = 0;
            blueOutSum = 0;
            // A 51-pixel window centred on x = 0. Offsets left of the row clamp to its first
            // pixel; pixelIndex is the row start here.
            for (int offset = -25; offset <= 25; offset++) {
                int pixel = pixels[Math.min(maxX, Math.max(offset, 0)) + pixelIndex];
                int[] entry = stack[offset + 25];
                entry[0] = (pixel & 0xff0000) >> 16;
                entry[1] = (pixel & 0xff00) >> 8;
                entry[2] = pixel & 0xff;
                int weight = 26 - Math.abs(offset);
                redSum += entry[0] * weight;
                greenSum += entry[1] * weight;
                blueSum += entry[2] * weight;
                // outSum holds the centre and left half, inSum the right half. Each step shifts
                // the triangle by subtracting outSum and adding inSum.
                if (offset > 0) {
                    redInSum += entry[0];
                    greenInSum += entry[1];
                    blueInSum += entry[2];
                } else {
                    redOutSum += entry[0];
                    greenOutSum += entry[1];
                    blueOutSum += entry[2];
                }
            }
            int stackPointer = 25;
            for (int x = 0; x < width; x++) {
                reds[pixelIndex] = divided[redSum];
                greens[pixelIndex] = divided[greenSum];
                blues[pixelIndex] = divided[blueSum];
                redSum -= redOutSum;
                greenSum -= greenOutSum;
                blueSum -= blueOutSum;
                // This slot, 25 behind the centre, holds the pixel leaving on the left. It is
                // overwritten with the pixel entering on the right.
                int[] entry = stack[(stackPointer - 25 + 51) % 51];
                redOutSum -= entry[0];
                greenOutSum -= entry[1];
                blueOutSum -= entry[2];
                if (y == 0) {
                    // The incoming column clamps to maxX. It depends only on x, so it is computed
                    // on the first row only.
                    edgeIndices[x] = Math.min(x + 25 + 1, maxX);
                }
                int pixel = pixels[edgeIndices[x] + rowOffset];
                entry[0] = (pixel & 0xff0000) >> 16;
                entry[1] = (pixel & 0xff00) >> 8;
                entry[2] = pixel & 0xff;
                redInSum += entry[0];
                greenInSum += entry[1];
                blueInSum += entry[2];
                redSum += redInSum;
                greenSum += greenInSum;
                blueSum += blueInSum;
                // The centre advances one slot, and the new centre pixel moves from the incoming
                // half to the outgoing half.
                stackPointer = (stackPointer + 1) % 51;
                entry = stack[stackPointer];
                redOutSum += entry[0];
                greenOutSum += entry[1];
                blueOutSum += entry[2];
                redInSum -= entry[0];
                greenInSum -= entry[1];
                blueInSum -= entry[2];
                pixelIndex++;
            }
            rowOffset += width;
        }

        // Vertical pass
        for (int x = 0; x < width; x++) {
            // Starts 25 rows above the image; max(0, ...) clamps those rows to row 0.
            int rowIndex = width * -25;
            redSum = 0;
            greenSum = 0;
            blueSum = 0;
            redOutSum = 0;
            greenOutSum = 0;
            blueOutSum = 0;
            redInSum = 0;
            greenInSum = 0;
            blueInSum = 0;
            for (int offset = -25; offset <= 25; offset++) {
                int index = Math.max(0, rowIndex) + x;
                int[] entry = stack[offset + 25];
                entry[0] = reds[index];
                entry[1] = greens[index];
                entry[2] = blues[index];
                int weight = 26 - Math.abs(offset);
                redSum += reds[index] * weight;
                greenSum += greens[index] * weight;
                blueSum += blues[index] * weight;
                if (offset > 0) {
                    redInSum += entry[0];
                    greenInSum += entry[1];
                    blueInSum += entry[2];
                } else {
                    redOutSum += entry[0];
                    greenOutSum += entry[1];
                    blueOutSum += entry[2];
                }
                // Advancing stops once the last row is reached, so window rows past maxY repeat
                // the bottom row.
                if (offset < maxY) {
                    rowIndex += width;
                }
            }
            pixelIndex = x;
            int stackPointer = 25;
            for (int y = 0; y < height; y++) {
                // Keep the alpha channel, replace rgb with the blurred values
                pixels[pixelIndex] = (pixels[pixelIndex] & ~0xffffff) | (divided[redSum] << 16) | (divided[greenSum] << 8) | divided[blueSum];
                redSum -= redOutSum;
                greenSum -= greenOutSum;
                blueSum -= blueOutSum;
                int[] entry = stack[(stackPointer - 25 + 51) % 51];
                redOutSum -= entry[0];
                greenOutSum -= entry[1];
                blueOutSum -= entry[2];
                if (x == 0) {
                    // The incoming row clamps to maxY. It is stored as a pixel offset and computed
                    // on the first column only.
                    edgeIndices[y] = Math.min(y + 26, maxY) * width;
                }
                int index = edgeIndices[y] + x;
                entry[0] = reds[index];
                entry[1] = greens[index];
                entry[2] = blues[index];
                redInSum += entry[0];
                greenInSum += entry[1];
                blueInSum += entry[2];
                redSum += redInSum;
                greenSum += greenInSum;
                blueSum += blueInSum;
                stackPointer = (stackPointer + 1) % 51;
                entry = stack[stackPointer];
                redOutSum += entry[0];
                greenOutSum += entry[1];
                blueOutSum += entry[2];
                redInSum -= entry[0];
                greenInSum -= entry[1];
                blueInSum -= entry[2];
                pixelIndex += width;
            }
        }
        image.setPixels(pixels, 0, width, 0, 0, width, height);
        return image;
    }

    /**
     * Use RenderScript to blur image.
     *
     * @param image   Image to blur
     * @param context A context to access RenderScript
     * @return Image blurred
     */
    @SuppressLint("NewApi")
    private static Bitmap blurWithRenderScript(Bitmap image, Context context) {
        // Let's create an empty bitmap with the same size of the bitmap we want to blur
        Bitmap outBitmap = Bitmap.createBitmap(image.getWidth(), image.getHeight(), Bitmap.Config.ARGB_8888);

        // Instantiate a new Renderscript
        RenderScript rs = RenderScript.create(context);

        // Instantiate a new Blur script
        ScriptIntrinsicBlur blurScript = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));

        // Create the input and output allocations
        Allocation allIn = Allocation.createFromBitmap(rs, image);
        // The output goes to a separate ARGB_8888 bitmap of the same size.
        Allocation allOut = Allocation.createFromBitmap(rs, outBitmap);

        // Set the radius of the blur
        blurScript.setRadius(BLUR_RADIUS);

        // Perform the Renderscript
        blurScript.setInput(allIn);
        // ScriptIntrinsicBlur accepts radii only up to 25, so BLUR_RADIUS is at the upper limit.
        blurScript.forEach(allOut);

        // Copy the final bitmap created by the out Allocation to the outBitmap
        allOut.copyTo(outBitmap);

        // After finishing everything, we destroy the Renderscript.
        rs.destroy();

        return outBitmap;
    }


}
