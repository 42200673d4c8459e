/*
 * List entry for an account screen: a name, an Access, a numeric id, one of the four type
 * constants and an optional click listener. Entries sort by name, ignoring case.
 */
package com.meldato;

import android.view.View;

import hubic.Access;

public class ItemAccount implements Comparable<ItemAccount> {
	public static final int TYPE_ACCESS = 1;
	public static final int TYPE_ALBUM = 2;
	public static final int TYPE_TEXT = 3;
	public static final int TYPE_BUTTON = 4;
	private String name;
    private Access acc;
    private int type;
	private View.OnClickListener mOnClickListener;
	private int id;

    public ItemAccount(String accountName, Access acc, int id, int type){
            name = accountName;
            this.acc = acc;
            this.type = type;
            this.id = id;
    }
    public String getName()
    {
         return name;
    }
    
    public int getType()
    {
         return type;
    }
    
    public int getID()
    {
         return id;
    }
    
    public Access getAcc() {
    	return acc;
	}
    
    public void setOnClickListener(View.OnClickListener onClick) {
    	mOnClickListener = onClick;
	}

    @Override
    public int compareTo(ItemAccount o) {
            // A null name on this item throws IllegalArgumentException; the other item's name must
            // also be non-null.
            if(this.name != null)
                    return this.name.toLowerCase().compareTo(o.getName().toLowerCase()); 
            else 
                    throw new IllegalArgumentException();
    }
    
    /**
     * The listener gets null as its view, so it must not use it; with no listener, nothing
     * happens.
     */
    public void onClick() {
    	if (mOnClickListener != null) {
    		mOnClickListener.onClick(null);
    	}
    }

}
