/*
 * Applies fixed text styling to labels across screens, with one static method per role. Each
 * method sets text colour and size on the given view, and most also set the semibold Open Sans
 * typeface fetched through Font. Colours come from app colour resources, looked up through the
 * context or the view, except for the menu item, which uses a literal hex value. The methods keep
 * no state and can be called in any order, but a later call on the same view overrides earlier
 * settings.
 */
package seltavio.seltavio.helpers;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.widget.Button;

import seltavio.seltavio.R;
import seltavio.seltavio.component.MTextView;

public class Style {


    /**
     * The largest heading style: semibold, black, size 20. The colour is looked up through the
     * view's own resources rather than the passed context.
     */
    public static void restaurantName(Context context, MTextView view
    ){
        Typeface font = Font.opensansSemibold(context);
        view.setTypeface(font);
        view.setTextColor(view.getResources().getColor(R.color.colorBlack));
        view.setTextSize(20);
    }

    /**
     * Same as restaurantName except for the smaller size, 16 instead of 20.
     */
    public static void restaurantNameOnList(Context context, MTextView view
    ){
        Typeface font = Font.opensansSemibold(context);
        view.setTypeface(font);
        view.setTextColor(view.getResources().getColor(R.color.colorBlack));
        view.setTextSize(16);
    }

    public static void titleRestaurantInfo(Context context, MTextView view
                       ){
        Typeface font = Font.opensansSemibold(context);
        view.setTypeface(font);
        view.setTextSize(18);
        view.setTextColor(context.getResources().getColor(R.color.colorPrimary));
    }

    /**
     * Sets only the size and the grey colour and leaves the typeface the view already has, so the
     * order of calls with other style methods matters.
     */
    public static void contentRestaurantInfo(Context context, MTextView view
                      ){
        view.setTextSize(14);
        view.setTextColor(context.getResources().getColor(R.color.colorGrey));
    }

    public static void toolbarTitle(Context context, MTextView view
    ){
        Typeface font = Font.opensansSemibold(context);
        view.setTextColor(context.getResources().getColor(R.color.colorWhite));
        view.setTypeface(font);
        view.setTextSize(20);
    }

    public static void restaurantMenu(Context context, MTextView view
    ){
        Typeface font = Font.opensansSemibold(context);
        view.setTypeface(font);
        // A literal hex colour rather than a colour resource, so changes to themes or colour
        // resources do not affect it.
        view.setTextColor(Color.parseColor("#434243"));
        view.setTextSize(15);
    }

    public static void restaurantMenuPrice(Context context, MTextView view
    ){
        view.setTextColor(context.getResources().getColor(R.color.colorPrimaryDark));
        view.setTextSize(14);
    }

    public static void cartSummaryLbl(Context context, MTextView view
    ){
        view.setTextColor(context.getResources().getColor(R.color.colorBlack));
        view.setTextSize(18);
    }

    public static void restaurantMenuDiscount(Context context, MTextView view
    ){
        view.setTextColor(context.getResources().getColor(R.color.colorGrey));
        view.setTextSize(12);
        // The bitwise OR keeps the view's existing paint flags and adds strike-through, so
        // applying this twice leaves the same flags.
        view.setPaintFlags(view.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
    }

    public static void percentageDiscount(Context context, MTextView view
    ){
        Typeface font = Font.opensansSemibold(context);
        view.setTypeface(font);
        view.setTextColor(context.getResources().getColor(R.color.colorWhite));
        view.setTextSize(16);
    }

    public static void checkoutSubTitle(Context context, MTextView view
                      ){
        Typeface font = Font.opensansSemibold(context);
        view.setTypeface(font);
        view.setTextColor(context.getResources().getColor(R.color.colorBlack));
        view.setTextSize(18);
    }

    /**
     * Same settings as checkoutSubTitle: semibold, black, size 18.
     */
    public static void profileTitle(Context context, MTextView view
                      ){
        Typeface font = Font.opensansSemibold(context);
        view.setTypeface(font);
        view.setTextColor(context.getResources().getColor(R.color.colorBlack));
        view.setTextSize(18);
    }

    /**
     * Takes a Button instead of an MTextView, and otherwise matches checkoutSubTitle except for
     * the white text.
     */
    public static void buttonSubmit(Context context, Button view
                      ){
        Typeface font = Font.opensansSemibold(context);
        view.setTypeface(font);
        view.setTextColor(context.getResources().getColor(R.color.colorWhite));
        view.setTextSize(18);
    }

    public static void bankAccount(Context context, MTextView view
                      ){
        Typeface font = Font.opensansSemibold(context);
        view.setTypeface(font);
        view.setTextColor(context.getResources().getColor(R.color.colorLightGrey));
        view.setTextSize(16);
    }

    /**
     * Same look as restaurantNameOnList (semibold, black, size 16), but the colour is looked up
     * through the context's resources.
     */
    public static void detailOrderValue(Context context, MTextView view
    ){
        Typeface font = Font.opensansSemibold(context);
        view.setTypeface(font);
        view.setTextColor(context.getResources().getColor(R.color.colorBlack));
        view.setTextSize(16);
    }

}
