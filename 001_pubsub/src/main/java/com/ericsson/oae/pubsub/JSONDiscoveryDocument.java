/*
 * Holds a discovery document as two JSON arrays, hubs and items. They start empty or are read from
 * an existing JSON object, grow through the add methods, and are written back as a fresh object
 * with keys "hubs" and "items". items() walks the item array with an inner index-based iterator.
 */
package com.ericsson.oae.pubsub;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONDiscoveryDocument {
	
	JSONArray items;
	JSONArray hubs;
	
	public JSONDiscoveryDocument(){
		items = new JSONArray();
		hubs = new JSONArray();
	}
	
	/**
	 * A missing or non-array "hubs" or "items" key falls back to an empty array, so the add
	 * methods always have an array to append to.
	 */
	public JSONDiscoveryDocument(JSONObject document) throws Exception{
		JSONArray arr = document.optJSONArray("hubs");
		hubs = arr != null ? arr : new JSONArray();
		
		arr = document.optJSONArray("items");		
		items = arr != null ? arr : new JSONArray();
	}
	
	//hubs
	public void addHub(String hub){
		hubs.put(hub);
	}
	
	public void setHubs(JSONArray arr){
		this.hubs = arr;
	}
	
	public JSONArray getHubs(){
		return hubs;
	}
	
	//items
	public void addItem(JSONObject item){
		items.put(item);
	}
	
	public int getNumItems(){
		return items.length();
	}
	
	public Iterator<JSONObject> items(){
		return new ItemIterator(items);
	}
	
	//document
	public JSONObject getDocument() throws JSONException{
		JSONObject jobj = new JSONObject();
		jobj.put("hubs", hubs);
		jobj.put("items", items);
		return jobj;
	}
	
	/**
	 * next() moves the counter past each element it reads. It returns null once the array is
	 * exhausted, or when an element is not a JSON object.
	 */
	class ItemIterator implements Iterator<JSONObject>{
		
		JSONArray theItems;
		int counter = 0;
		public ItemIterator(JSONArray items){
			theItems = items;
		}
		
		public boolean hasNext() {
			if(theItems == null){
				return false;
			}
			
			if(counter < items.length())
				return true;
			
			return false;
		}

		public JSONObject next() {
			if(hasNext()){
				try {
					return theItems.getJSONObject(counter++);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return null;
		}

		public void remove() {
			throw new UnsupportedOperationException();
		}
		
	}

	
	
	
}
