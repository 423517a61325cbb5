/*
 * Plain serializable record of one offer, passed between screens as the selected_offer Intent
 * extra.
 */
package com.lorneto.offers.text;

import java.io.Serializable;

/**
 * One offer (a catalog of page images) of one market. It travels in Intent extras.
 */
public class Offer implements Serializable {
	public String id, title, imageUrl, views, startDate, endDate, marketId, marketName;
	public int pageCount;
}
