package com.zaldetra.myit.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Base64;
import android.widget.ImageView;

import com.zaldetra.myit.R;
import com.zaldetra.myit.data.model.SocialItemType;

/**
 * Displays mobile style icon as:<br>
 * -defined by <code>src</code> tag in XML layout file
 * -passed as {@link Bitmap} image on controls initialisation ( it could be in the row<br>
 * or in the {@link android.app.Activity} initialization)<br>
 * --use method: {@link ProfileImageIcon#setImageDataBase64(String)}<br>
 *
 */
@Deprecated
public class ProfileImageIcon extends ImageView {



    /** height of the drawn element */
    private int mHeight;
    /** width of the drawn element */
    private int mWidth;

    /* holds the default icon */
    private Drawable defaultIcon = getResources().getDrawable(R.drawable.placeholder_profile_70);

    /**
     * Used to handle the default icon size issue. <br>
     * If "FALSE" (default) value will force the icon to have size given in the XML attributes. <br>
     * If there is no size tag in the XML then the default size will be given.
     */
    public boolean bHonorXMLsize = false;


    /**
     * No attributes are read here, so mWidth and mHeight stay 0 and onMeasure falls back to the
     * dimension resource.
     */
    public ProfileImageIcon(Context context) {
        super(context);
    }

    public ProfileImageIcon(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // A missing size attribute reads as 0, which onMeasure replaces with the default
        // dimension.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CustomProfileAttributes, 0, 0);
        try {
            // index 1: width, index 0: height
            mWidth = (int) a.getDimension(R.styleable.CustomProfileAttributes_profileIconWidth, 0f);
            mHeight = (int) a.getDimension(R.styleable.CustomProfileAttributes_profileIconHeight, 0f);
        } finally {
            a.recycle();
        }
    }

    public ProfileImageIcon(final Context context, final AttributeSet attrs) {
        super(context, attrs);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CustomProfileAttributes, 0, 0);
        try {
            // index 1: width, index 0: height
            mWidth = (int) a.getDimension(R.styleable.CustomProfileAttributes_profileIconWidth, 0f);
            mHeight = (int) a.getDimension(R.styleable.CustomProfileAttributes_profileIconHeight, 0f);

        } finally {
            a.recycle();
        }
    }

    /**
     * Null and any type not listed, such as ASSET, fall back to the workspace placeholder.
     */
    public static int selectDefaultImageForSocialType(SocialItemType type) {
        int id = R.drawable.placeholder_workspace_70;
        if (type != null) {
            switch (type) {
                case PEOPLE:
                    id = R.drawable.placeholder_profile_70;
                    break;
                case GROUP:
                    id = R.drawable.placeholder_contacts_70;
                    break;
                case LOCATION:
                    id = R.drawable.placeholder_building_70;
                    break;
                case ROOM:
                    id = R.drawable.placeholder_room_70;
                    break;
                case SERVICE:
                    id = R.drawable.placeholder_cloud_70;
                    break;
            }
        }
        return id;
    }

    /**
     * Converts Base64 encoded image. <br>
     * If the whole string can't be decoded, the part after the first comma is tried.
     *
     * @param base64Image String that contains image encoded into Base64 format
     * @return {@link Bitmap} of the converted image
     */
    public static Bitmap decodeImageFromBase64(final String base64Image) {

        // base64Image must be non-null; the first attempt decodes the whole string.
        byte[] data = convertBase64ToByteArr(base64Image);
        Bitmap result = BitmapFactory.decodeByteArray(data, 0, data.length);

        // Null means the bytes were not an image, for example when a "data:image/png;base64,"
        // prefix decoded without error. The text after the first comma is then tried; with no
        // comma indexOf is -1 and the whole string is retried. The result can still be null.
        if (result == null) {
            byte[] dataArr = convertBase64ToByteArr(TextUtils.substring(base64Image, base64Image.indexOf(',') + 1, base64Image.length()));
            result = BitmapFactory.decodeByteArray(dataArr, 0, dataArr.length);
        }
        return result;
    }

    private static byte[] convertBase64ToByteArr(final String base64image) {
        byte[] bytes2return;
        try {
            bytes2return = Base64.decode(base64image, Base64.DEFAULT);
        } catch (IllegalArgumentException iae) {
            // Retries with the text after the first comma; if that is not Base64 either, no
            // bytes are returned, so no image is decoded.
            try {
                bytes2return = Base64.decode(TextUtils.substring(base64image, base64image.indexOf(',') + 1, base64image.length()), Base64.DEFAULT);
            } catch (IllegalArgumentException e) {
                bytes2return = new byte[0];
            }
        }
        return bytes2return;
    }

    /**
     * Sets pre-defined icon if nothing else was specified already in the XML
     *
     * @param iconResourceId
     */
    public void setDefaultIcon(final int iconResourceId) {
        defaultIcon = getResources().getDrawable(iconResourceId);
    }

    /**
     * Sets new image as a <code>Bitmap</code>
     *
     * @param recipeBase64Encoded
     */
    public void setImageDataBase64(final String recipeBase64Encoded) {
        // Null or empty input shows defaultIcon and skips decoding.
        if (recipeBase64Encoded == null || "".equals(recipeBase64Encoded)) {
            setImageDrawable(defaultIcon);
            return;

        }

        Bitmap newDrawBitmap = decodeImageFromBase64(recipeBase64Encoded);
        // A null bitmap from a failed decode replaces the image and does not fall back to
        // defaultIcon.
        setImageBitmap(newDrawBitmap);
    }

    /**
     * Shows set default icon
     */
    public void showDefaultIcon() {
        if (defaultIcon != null) {

            setImageDrawable(defaultIcon);
        }
    }

    /**
     * This version is more suitable for setting up a default image after the parsing of the
     * XML structure of the current control is completed
     *
     * @param base64ImageData - Base 64 encoded image
     * @param type
     */
    public void setImageDataBase64(final String base64ImageData, SocialItemType type) {
        // Here a non-null type wins: its placeholder is shown even when defaultIcon is set.
        // defaultIcon is used only when type is null.
        if (base64ImageData == null || "".equals(base64ImageData)) {
            if (defaultIcon == null) {

                // With type null as well, this shows the workspace placeholder.
                setImageResource(selectDefaultImageForSocialType(type));
            } else if (type != null) {
                setImageResource(selectDefaultImageForSocialType(type));
            } else {
                setImageDrawable(defaultIcon);
            }
            return;

        }

        Bitmap newDrawBitmap = decodeImageFromBase64(base64ImageData);
        setImageBitmap(newDrawBitmap);
    }


    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {

        // Only when bHonorXMLsize is true are the parent's measure specs respected; otherwise the
        // view always takes its own fixed size.
        if (bHonorXMLsize)
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        else {

            // 0 means no size attribute was given. The fallback is stored in the field, so the
            // resource is read only once.
            if (mWidth == 0) {
                mWidth = (int) getResources().getDimension(R.dimen.main_left_drawer_header_profile_image_dimen);
            }
            if (mHeight == 0) {
                mHeight = (int) getResources().getDimension(R.dimen.main_left_drawer_header_profile_image_dimen);
            }


            setMeasuredDimension(mWidth, mHeight);
        }
    }

    public static int getDefaulProfileImageResId() {
        return R.drawable.placeholder_profile_70;
    }
}
