/*
 * Builds the small circular bitmaps used as icons: a contact photo cropped to a circle inside a
 * colored ring, a white letter on a colored disc when there is no photo, and a plus placeholder
 * when there is no contact. createContactIcon chooses among these using
 * ContactHelper.loadContactPhoto and the contact's color, and loadContactBitmap does the same for
 * a given contact. Other helpers look up an installed app's icon and scale bitmaps. Source and
 * intermediate bitmaps are recycled once the returned bitmap has been made.
 */
package com.selrador.edgepanel.s9.edgeslide.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.selrador.edgepanel.s9.edgeslide.R;
import com.selrador.edgepanel.s9.edgeslide.model.ContactInfo;
import com.selrador.edgepanel.s9.edgeslide.ui.EdgeTheme;
import com.note8.edge.EdgeApplication;

public class IconBitmaps {

    /**
     * Draws at the photo's own resolution, then shrinks to size, so the stroke, given for the
     * final size, is scaled up by rate. For example, a 200x300 photo has originRadius 100; with
     * size 80, rate is 100/40 = 2.5, so a 4-unit stroke becomes 10 px and the canvas is 220x220
     * before it is reduced to 80x80.
     */
    public static Bitmap makeRoundBitmap(Drawable iconCover, Bitmap originBitmap, int size, int
            strokeWidthInDP, int strokeColor) {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        int originRadius = Math.min(originBitmap.getWidth(), originBitmap.getHeight()) / 2;
        float rate = originRadius * 1.0f / (size / 2 * 1.0f);
        int strokeWidth = (int) (rate * strokeWidthInDP);
        Bitmap outlineBitmap = Bitmap.createBitmap((originRadius + strokeWidth) * 2, (originRadius
                + strokeWidth) * 2, Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(outlineBitmap);
        PaintFlagsDrawFilter pfd = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint
                .FILTER_BITMAP_FLAG);
        canvas.setDrawFilter(pfd);
        // The full outer disc is painted in the stroke color first; the photo circle drawn over it
        // leaves only a ring strokeWidth wide.
        paint.setColor(strokeColor);
        canvas.drawCircle(originRadius + strokeWidth,
                originRadius + strokeWidth,
                originRadius + strokeWidth,
                paint);

        // The shader is moved by the stroke width, so the photo starts at the inset circle's
        // corner and no tile from its opposite edge shows inside the circle.
        BitmapShader shader = new BitmapShader(originBitmap, Shader.TileMode
                .REPEAT, Shader.TileMode
                .REPEAT);
        Matrix shift = new Matrix();
        shift.setTranslate(strokeWidth, strokeWidth);
        shader.setLocalMatrix(shift);
        paint.setShader(shader);
        canvas.drawCircle(originRadius + strokeWidth,
                originRadius + strokeWidth,
                originRadius,
                paint);

        if (iconCover != null) {
            iconCover.setBounds(strokeWidth, strokeWidth, originRadius * 2, originRadius * 2);
            iconCover.draw(canvas);
        }

        // extractThumbnail centers, crops and scales the square canvas to size by size, and then
        // the large canvas bitmap is recycled.
        Bitmap finalBitmap = ThumbnailUtils.extractThumbnail(outlineBitmap, size, size);
        if (outlineBitmap != null && !outlineBitmap.isRecycled()) {
            outlineBitmap.recycle();
        }
        return finalBitmap;
    }


    /**
     * Returns the input itself when it is null or scale is exactly 1; otherwise it returns a new
     * bitmap whose sides are truncated to whole pixels, so 0.5 on 101x60 gives 50x30.
     */
    public static Bitmap scaleBitmap(Bitmap originBitmap, float scale) {
        Bitmap finalBitmap = originBitmap;
        if (originBitmap != null && scale != 1f) {
            finalBitmap = ThumbnailUtils.extractThumbnail(originBitmap, (int) (scale *
                    originBitmap.getWidth()), (int) (scale * originBitmap.getHeight()));
        }
        return finalBitmap;
    }

    /**
     * Falls back to the default app drawable when the package is not installed.
     */
    public static Drawable getAppIcon(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        Drawable appIcon;
        try {
            ApplicationInfo applicationInfo = pm.getApplicationInfo(packageName, PackageManager
                    .GET_META_DATA);
            appIcon = pm.getApplicationIcon(applicationInfo);
        } catch (PackageManager.NameNotFoundException e) {
            appIcon = EdgeApplication.getInstance().getResources().getDrawable(R.drawable.ic_default_app);
        }
        return appIcon;
    }

    /**
     * Returns null for a null or empty name; otherwise it draws a disc in the given color, the
     * uppercased first character in white, and the cover drawable over the whole square.
     */
    public static Bitmap createLetterIcon(String name, int size, int color, int textSize) {
        Bitmap finalBitmap;
        if (TextUtils.isEmpty(name)) {
            finalBitmap = null;
        } else {
            char firstLetter = name.charAt(0);
            firstLetter = Character.toUpperCase(firstLetter);
            finalBitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_4444);
            Canvas canvas = new Canvas(finalBitmap);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(color);
            canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
            paint.setColor(Color.WHITE);
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setTextSize(textSize);

            float xPos = (canvas.getWidth() / 2f);
            // Centers the text vertically, since ascent is negative and descent positive. For
            // example, ascent -30 and descent 10 on a 100 px canvas give a baseline of 50 -
            // (-20)/2 = 60.
            float yPos = (canvas.getHeight() / 2f) - ((paint.descent() + paint.ascent()) / 2f);
            canvas.drawText(String.valueOf(firstLetter), xPos, yPos, paint);

            Drawable coverDrawable = EdgeApplication.getInstance().getApplicationContext
                    ().getResources().getDrawable(R.drawable.ic_icon_cover);
            coverDrawable.setBounds(0, 0, size, size);
            coverDrawable.draw(canvas);
        }
        return finalBitmap;
    }

    /**
     * Placeholder for an empty slot: a disc in the given color under the plus cover drawable.
     */
    public static Bitmap createDefaultIcon(Context context, int size, int backgroundColor) {
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(backgroundColor);
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
        Drawable coverDrawable = context.getResources().getDrawable(R.drawable.ic_icon_cover_plus);
        coverDrawable.setBounds(0, 0, size, size);
        coverDrawable.draw(canvas);
        return bitmap;
    }


    /**
     * Uses the letter icon when the contact has no photo, otherwise the ringed photo with a 4-unit
     * stroke in the contact's color; any exception while loading or drawing is printed, and null
     * is returned.
     */
    public static Bitmap loadContactBitmap(Context context, ContactInfo contactInfo, int iconSize) {
        Bitmap source = null;
        try {
            Log.d("XXX", "getCircleBitmapByContactInfo: " + contactInfo.getPhotoUri());
            Uri uri = Uri.parse(contactInfo.getPhotoUri());
            source = ContactHelper.loadContactPhoto(context.getContentResolver(), uri);
            if (source == null) {
                return createLetterIcon(contactInfo.getName(), iconSize, contactInfo.getColor(),
                        context.getResources()
                                .getDimensionPixelSize(R.dimen.icon_text_size));
            } else {
                return makeRoundBitmap(null, source, iconSize, 4,
                        contactInfo.getColor());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The finally runs after makeRoundBitmap has drawn the source into a new bitmap, so
            // recycling the source does not affect the result.
            if (source != null && !source.isRecycled()) {
                source.recycle();
            }
        }
        return null;
    }


    /**
     * Size comes from the edge_app_icon_size dimension. A null contact gives the plus placeholder
     * colored by EdgeTheme.colorAt(position), and a null photo URI skips the photo lookup and goes
     * to the letter icon. The result is null if drawing throws or the name is empty.
     */
    public static Bitmap createContactIcon(Context context, ContactInfo contactInfo, int position) {
        Bitmap finalBitmap = null;
        int iconSize = context.getResources().getDimensionPixelSize(R.dimen.edge_app_icon_size);

        if (contactInfo == null) {
            finalBitmap = createDefaultIcon(context, iconSize, EdgeTheme.colorAt(position));
        } else {
            Bitmap source = null;
            try {
                if (contactInfo.getPhotoUri() != null) {
                    Uri uri = Uri.parse(contactInfo.getPhotoUri());
                    source = ContactHelper.loadContactPhoto(context.getContentResolver(), uri);
                } else {
                    source = null;
                }
                if (source == null) {
                    finalBitmap = createLetterIcon(contactInfo.getName(), iconSize,
                            contactInfo.getColor(), context.getResources()
                                    .getDimensionPixelSize(R.dimen.icon_text_size));
                } else {
                    finalBitmap = makeRoundBitmap(null, source, iconSize, 4,
                            contactInfo.getColor());
                }

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (source != null && !source.isRecycled()) {
                    source.recycle();
                }
            }
        }
        return finalBitmap;
    }

}
