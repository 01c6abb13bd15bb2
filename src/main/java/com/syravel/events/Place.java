/*
 * Pairs a place's description with its id and also records them in two parallel lists;
 * PlaceSearchHelper builds one per suggestion.
 */
package com.syravel.events;

import java.util.ArrayList;

public final class Place {

	/**
	 * Package-private; index 0 of each list holds the value passed to the two-argument
	 * constructor.
	 */
	ArrayList<String> selectedNames = new ArrayList<String>();
	ArrayList<String> selectedValues = new ArrayList<String>();
   public String description;
   public String placeId;
	
  /**
   * Seeds each list with one entry. The no-arg form leaves both lists empty and both fields null.
   */
  public Place(String description,String placeId)
   {
       this.description=description;
       this.placeId=placeId;
       selectedNames.add(this.description);
       selectedValues.add(this.placeId);
   }
   public Place()
   {
       
   }
}
