/*
 * Text view that reads custom attributes for an asset font, left padding and line spacing, wraps
 * each text it is given in a span carrying the typeface's style, and grows its measured height.
 * The two-argument constructor parses the attributes after the base view is built. setTypeface
 * keeps the span style in step with the font and setText applies it. The line spacing values it
 * stores are read again in onMeasure.
 */
package com.renreria.bambooloop.views;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.widget.TextView;

import com.renreria.bambooloop.R;
import com.renreria.bambooloop.StyleableIds;
import com.renreria.bambooloop.resources.AnimationFactory;

import java.io.File;

public class StyleableTextView extends TextView {
    private static final int DEFAULT_INT_VALUE = -1;
	private static final String TAG = StyleableTextView.class.getSimpleName();
	
	 /** All supported font types */
	private static final int ROBOTO_LIGHT = 0;
	
	 /**
	  * Set only from paddingLeftFraction; stays 0 otherwise, and parseAdditionalAttributes applies
	  * it as the left padding either way.
	  */
	 private int leftPadding;

	/**
	 * Rebuilt from the typeface style each time a typeface is set, then spread over every text by
	 * getStyledSpan.
	 */
	private StyleSpan style;
	
	/**
	 * Passed to setLineSpacing and reused by onMeasure to estimate the height the lines really
	 * need.
	 */
	private float lineSpacingMultiplier = 1;
	private float lineSpacingExtra = 0;
	

	public StyleableTextView(Context context) {
		super(context);
	}
	
	public StyleableTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
        parseAdditionalAttributes(attrs);
	}
	
	 private void parseAdditionalAttributes(AttributeSet attrs) {
	        AnimationFactory AnimationFactory = (AnimationFactory) getContext().getSystemService("loop_app_resources");
	        TypedArray a = getContext().obtainStyledAttributes(attrs, StyleableIds.StyleableTextView);
	        final int N = a.getIndexCount();
	        lineSpacingMultiplier = 1;
	        lineSpacingExtra = 0;
	        
	        for (int i = 0; i < N; i++) {
	            int attr = a.getIndex(i);
	            switch (attr) {
	                case StyleableIds.StyleableTextView_typeface:
	                    int fontType = a.getInteger(0, DEFAULT_INT_VALUE);
	                    setTypeface(fontType);
	                    break;
	                
	                case StyleableIds.StyleableTextView_paddingLeftFraction:
	                	// The attribute holds a dimension resource id resolved through the
	                	// context's resources service.
	                	leftPadding = AnimationFactory.getDimen(a.getResourceId(attr, -1));
	                	break;
	                
	                case StyleableIds.StyleableTextView_lineSpacingMultiplier:
	                	lineSpacingMultiplier = a.getFloat(attr, lineSpacingMultiplier);
	                	break;
	                	
	                case StyleableIds.StyleableTextView_lineSpacingExtra:
                        lineSpacingExtra = a.getDimensionPixelSize(attr, (int) lineSpacingExtra);
                        break;
	                    
	                default:
	                    break;
	            }
	        }

	        a.recycle();
	        
	        setLineSpacing(lineSpacingExtra, lineSpacingMultiplier);
	        setPadding(leftPadding, getPaddingTop(), getPaddingRight(), getPaddingBottom());
	        
	        Typeface tf = getTypeface();
	        if(tf != null) {
	            style = new StyleSpan(tf.getStyle());
	        }
	    }

	
	/**
	 * Loads the asset font whose path getFontPath gives for a font constant.
	 */
	private void setTypeface(int typefaceType) {
        Typeface tf = Typeface.createFromAsset(getContext().getAssets(),
                getFontPath(typefaceType));
        setTypeface(tf);
    }
	
	/**
	 * Sets the Typeface and creates the span style
	 * @param tf Typeface
	 */
	@Override
	public void setTypeface(Typeface tf) {
		super.setTypeface(tf);
        if(tf != null) {
            style = new StyleSpan(tf.getStyle());
        }
	}
	
	@Override
    public void setText(CharSequence text, BufferType type) {
        super.setText(getStyledSpan(text), type);
    }
	
	/**
	 * Get a spannable with the font style span
	 * @param input CharSequence input text
	 * @return SpannableString
	 */
	private SpannableString getStyledSpan(CharSequence input) {
        // A null text passes through as null to the base setText.
        if(input == null) {
            return null;
        }
        
        SpannableString spanned = new SpannableString(input);
        // One span over the whole text, with flags 0.
        spanned.setSpan(style, 0, input.length(), 0);
        
        return spanned;
    }
	
	private static final String getFontPath(int typefaceEnum) {
        String fontPath = null;
        // Only ROBOTO_LIGHT maps to a file; any other value leaves the path null.
        switch (typefaceEnum) {
            case ROBOTO_LIGHT:
            	fontPath = prependFontsFolder("Roboto-Light.ttf");
                break;
            
        }
        
        return fontPath;
    }
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int measuredHeight = this.getMeasuredHeight();

		//Overshoot the measured height by its gap to the computed height of the lines
		int realUsedHeight = (int) (getLineCount() * (getLineHeight() / lineSpacingMultiplier - lineSpacingExtra));

        // Adds the absolute gap, so height only grows; 3 lines of height 60 with multiplier 1.5
        // give 3 × 40 = 120, and a measured 200 becomes 280.
        int newHeight = this.getMeasuredHeight() + Math.abs(measuredHeight-realUsedHeight);

        setMeasuredDimension(this.getMeasuredWidth(), newHeight);
	}
	
	/**
	 * Prepends the 'fonts' folder to the filename
	 * @param name {@code String}filename 
	 * @return path - {@code String} path to a file within the 'fonts' asset directory
	 */
	private static String prependFontsFolder(String name) {
        // On Android the separator is '/', giving fonts/Roboto-Light.ttf.
        return "fonts" + File.separator + name;
    }

	@Override
	public void setTextColor(ColorStateList colors) {
		super.setTextColor(colors);
	}

	@Override
	public void setTextColor(int color) {
	    super.setTextColor(color);
	}
	
	/**
	 * Computes the approximate number of characters available on the first sign up page
	 */
	public int getApproximateFirstPageLength(Context context, int dimensionResource, StyleableTextView neighbourView){
		// Reads nothing from this view: lengths come from the context's resources service and the
		// neighbour's text metrics.
		AnimationFactory animationFactory = (AnimationFactory) context.getSystemService("loop_app_resources");
		int minHeight = animationFactory.getDimen(dimensionResource);
		int rightPadding = animationFactory.getDimen(R.id.dimen_sign_up_container_left_margin);
		
		int totalWidth = context.getResources().getDisplayMetrics().widthPixels;
		Paint characterPaint = new Paint();
		
		float cosmicLineHeightConstant = 1.5f;
		
		//Text size and line height are taken from the neighbouring StyleableTextView
		int usedHeight = neighbourView.getLineHeight();
		characterPaint.setTextSize(neighbourView.getTextSize());
		// Average width of one character, from the 26 lowercase letters plus a space.
		float singleCharacterWidth = characterPaint.measureText("abcdefghijklmnopqrstuvwxyz ") / 27f;
		// Shifting left by one doubles the margin, taking it off both sides.
		totalWidth -= rightPadding<<1;
		// Characters per line times lines that fit, times 1.5; width 1000, character 20, height
		// 600 and line height 60 give 50 × 1.5 × 10 = 750.
		int approximateCharacters = (int) (totalWidth / singleCharacterWidth
				* cosmicLineHeightConstant
				* (minHeight / (float)usedHeight));
		
		return approximateCharacters;
	}
	
}
