/*
 * Builds StylePack objects from an Android XML resource with the pull parser. parseData scans for
 * pack elements and follows a resId attribute into another XML resource recursively. Otherwise it
 * hands the parser to getPackEntry, which reads the pack's attributes and then its style children
 * through getStyleEntry. Each helper leaves the parser on the END_TAG of the element it read, and
 * that is how the calling loop knows where the element stops.
 */
package com.renreria.bambooloop.data;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Class hold parsing methods for retrieving data about style pack.
 *
 */
public class StylePackDataParser {

	private static final String TAG = StylePackDataParser.class.getSimpleName();
	private static final boolean DEBUG = false;
	
	
	/**
	 * Returns an empty or partial list instead of throwing when the resource is malformed or a
	 * referenced resource is missing.
	 */
	public static List<StylePack> parseData(Context context, int resId) {

		Resources res = context.getResources();

		XmlResourceParser parser = res.getXml(resId);


		List<StylePack> listOfData = new ArrayList<StylePack>();

		// parse data
		try {

			while (parser.next() != XmlPullParser.END_DOCUMENT) {

				// if we are going to parse pack
				if (parser.getEventType() == XmlPullParser.START_TAG
						&& parser.getName().equals("pack")) {

					int subResId = -1;
					for (int i = 0; i < parser.getAttributeCount(); i++) {
						// pack defined in a separate XML resource
						if (parser.getAttributeName(i).equals("resId")) {
							// Defaults to -1 when the attribute is not a resource reference, and
							// the check below then treats the element as an inline pack.
							subResId = parser.getAttributeResourceValue(i, -1);
						}
					}

					// check if resource id was parsed
					if (subResId != -1) {
						// The sub-resource is parsed and closed by its own call; continue keeps
						// this tag from also being read as an inline pack.
						listOfData.addAll(parseData(context, subResId));
						continue;
					}

					listOfData.add(getPackEntry(parser, res));
				}

			}
		} catch (Exception e) {
			// The finally block still closes the parser after this return.
			Log.e(TAG, "Error parsing style packs", e);
			return listOfData;
		} finally {
			parser.close();
		}

		return listOfData;

	}


	/**
	 * Parse stylePack item START_TAG
	 * parser is on START_TAG of style pack
	 */
	private static StylePack getPackEntry(XmlResourceParser parser,
			Resources res) throws XmlPullParserException, IOException {
		
		// start parsing attributes
		StylePack item = new StylePack();
		String resourceName;
		
		for (int i = 0; i < parser.getAttributeCount(); i++) {
			
			resourceName = parser.getAttributeName(i);
			
			// id of item
			if (resourceName.equals("id")) {
				
				// The id attribute must reference a string resource; otherwise getString(-1)
				// throws, and the whole parseData call stops with the packs it already has.
				int strResId = parser.getAttributeResourceValue(i, -1);
				String id;
				id = res.getString(strResId);
				item.setId(id);
				
			} else if (resourceName.equals("label")) {
				
				item.setLabel(parser.getAttributeResourceValue(i, -1));
				
			} else if (resourceName.equals("labelExtended")) {
				
				item.setLabelExtended(parser.getAttributeResourceValue(i, -1));
				
			}  else if (resourceName.equals("description")) {
				
				item.setDescription(parser.getAttributeResourceValue(i, -1));
				
			}  else if (resourceName.equals("list")) {
				
				item.setList(parser.getAttributeResourceValue(i, -1));
				
			}  else if (resourceName.equals("imageThumb")) {
				
				item.setImageThumb(parser.getAttributeResourceValue(i, -1));
				
			}  else if (resourceName.equals("orderNumber")) {
				
				item.setOrderNumber(parser.getAttributeIntValue(i, 0));
				
			}  else if (resourceName.equals("isPaid")) {
				
				item.setPaid(parser.getAttributeBooleanValue(i, true));
				
			}  
		}
		
		// Stops at the first END_TAG it meets. That is the pack's own closing tag only because
		// getStyleEntry consumes each style's END_TAG, so a pack may contain only style elements.
		while (parser.next() != XmlPullParser.END_TAG) {
			
			String tagName;
			
			// if we are inside tag that have child tags
			if ((parser.getEventType() == XmlPullParser.START_TAG)) {
				

				tagName = parser.getName();
				
				// if we are within style tag
				if ("style".equals(tagName)) {
					Style style = getStyleEntry(parser, res);
					item.addStyle(style);
				} 
			}
		}

		return item;
		
	}

	
	/**
	 * Parse style item START_TAG
	 * parser is on START_TAG of style
	 */
	private static Style getStyleEntry(XmlResourceParser parser, Resources res) throws XmlPullParserException, IOException {
		
		// start parsing attributes
		Style item = new Style();
		String resourceName;
		
		for (int i = 0; i < parser.getAttributeCount(); i++) {
			resourceName = parser.getAttributeName(i);
			// id of item
			if (resourceName.equals("id")) {
				// Defaults to NO_RESOURCE, so an id that is not a string resource reference makes
				// getString throw and ends parsing.
				int strResNum = parser.getAttributeResourceValue(i, Style.NO_RESOURCE);
				String id;
				id = res.getString(strResNum);
				item.setId(id);
			} else if (resourceName.equals("title")) 
				item.setTitle(parser.getAttributeResourceValue(i, Style.NO_RESOURCE));
			else if (resourceName.equals("sampleImage")) 
				item.setSampleImage(parser.getAttributeResourceValue(i, Style.NO_RESOURCE));
			else if (resourceName.equals("sampleStoreImage"))
				item.setSampleStoreImage(parser.getAttributeResourceValue(i, Style.NO_RESOURCE));
			else if (resourceName.equals("lookupImage")) 
				item.setLookupImage(parser.getAttributeResourceValue(i, Style.NO_RESOURCE));
			else if (resourceName.equals("backgroundImage")) 
				item.setBackgroundImage(parser.getAttributeResourceValue(i, Style.NO_RESOURCE));
			else if (resourceName.equals("overlayImage")) 
				item.setOverlayImage(parser.getAttributeResourceValue(i, Style.NO_RESOURCE));
			else if (resourceName.equals("overlayBlendmode"))
				item.setOverlayBlendmode(res.getInteger(parser.getAttributeResourceValue(i, Style.NO_RESOURCE)));
			else if (resourceName.equals("vignetteImage")) 
				item.setVignetteImage(parser.getAttributeResourceValue(i, Style.NO_RESOURCE));
			else if (resourceName.equals("vignetteBlendmode")) 
				item.setVignetteBlendmode(res.getInteger(parser.getAttributeResourceValue(i, Style.NO_RESOURCE)));
			else if (resourceName.equals("orderNumber")) 
				item.setOrderNumber(parser.getAttributeIntValue(i, 0));
			else if (resourceName.equals("strokeColorTransformation")) {
				// Needs exactly nine comma-separated numbers, such as 1,0,0,0,1,0,0,0,1; any other
				// count is ignored and the identity matrix stays.
				String colorTransformation = 
						parser.getAttributeValue(i);
				String[] values = colorTransformation.split(",");
				if (values.length == 9) {
					float[] fValues = new float[9];
					for (int j = 0; j < values.length; j++) {
						// Spaces around each number are trimmed, and a value that is not a float
						// throws NumberFormatException, which ends parsing.
						fValues[j] = Float.valueOf(values[j].trim()).floatValue();
					}
					item.setStrokeColorTranformMatrix(fValues);
				}
			}
		}
		// Moves past the style's END_TAG so the pack loop does not take it for the pack's end;
		// this relies on each style element having no children.
		parser.next();
		return item;
	}
	
}
