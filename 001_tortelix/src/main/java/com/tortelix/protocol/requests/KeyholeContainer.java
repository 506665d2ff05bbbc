/*
 * A request carrying a list of keyholes for one image, with the image's base resolution, a
 * description, submitter data, creation date and ids. It can be built empty as a
 * SUBMIT_KEYHOLE_CONTAINER request or from a KeyholeContainerData, whose KeyholeData entries are
 * turned into Keyhole objects one at a time through KeyholeFactory. The do methods switch the
 * request type to update or delete.
 */
package com.tortelix.protocol.requests;

import com.tortelix.protocol.KeyholeFactory;
import com.tortelix.protocol.ManagerMessage;
import com.tortelix.protocol.responses.Submitter;

import java.awt.Dimension;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

public class KeyholeContainer extends Request implements Serializable
{
	static final long serialVersionUID = -3912365081739475583L;
	private int userId;	
	private long imageId;	
	private Date createDate;	
	private ArrayList<Keyhole> keyholeList = new ArrayList<Keyhole>();	//A list of keyholes
	private Dimension baseResolution;			//Original resolution of the image
	private String description;					//User defined data
	private long keyholeId;		//unique identifier for a keyhole collection
	private	Submitter submitter;
	/**
	 * Constructor
	 * 
	 */
	public KeyholeContainer()
	{
		super(ManagerMessage.E_VIEWER_COMMANDS.SUBMIT_KEYHOLE_CONTAINER);
		createDate = new Date();
	}



	/**
	 * Uses Request's no-argument constructor implicitly, so SUBMIT_KEYHOLE_CONTAINER is not passed
	 * as in the other constructor; createDate comes from kcData rather than the current time.
	 */
	public KeyholeContainer( KeyholeContainerData kcData )
	{
		this.setSubmitterId(kcData.getSubmitterId());
		this.setImageId(kcData.getImageId());
		this.setCreateDate(kcData.getCreateDate());
		this.setBaseResolution(kcData.getBaseResolution());
		this.setDescription(kcData.getDescription());
		this.setKeyholeId(kcData.getKeyholeId());
		this.setSubmitter( kcData.getSubmitter() );
		
		// Converts each entry in list order, so keyholeList lines up with kcData's list.
		for(KeyholeData k : kcData.getKeyholeList())
		{
			Keyhole kd = KeyholeFactory.getNewKeyhole(k); 
			keyholeList.add(kd);
		}		
		
	}


	public void doUpdateKeyhole()
	{
		setRequestType(ManagerMessage.E_VIEWER_COMMANDS.UPDATE_KEYHOLE_CONTAINER);
	}

	public void doDeleteKeyhole()
	{
		setRequestType(ManagerMessage.E_VIEWER_COMMANDS.DELETE_KEYHOLE_CONTAINER);
	}

	public Date getCreateDate()
	{
		return createDate;
	}

	public void setCreateDate( Date createDate )
	{
		this.createDate = createDate;
	}

	public ArrayList<Keyhole> getKeyholeList()
	{
		return keyholeList;
	}

	/**
	 * Stores the given list itself; getKeyholeList also returns the live list, so callers edit the
	 * container's contents directly.
	 */
	public void setKeyholeList( ArrayList<Keyhole> keyholeList )
	{
		this.keyholeList = keyholeList;
	}


	public Dimension getBaseResolution()
	{
		return baseResolution;
	}


	public void setBaseResolution( Dimension baseResolution )
	{
		this.baseResolution = baseResolution;
	}
	
	public void setBaseResolution( int x, int y )
	{
		this.baseResolution =  new Dimension(x,y);
	}


	public int getKeyholeCount()
	{
		return( keyholeList.size() );
	}


	public String getUser()
	{
		// Falls back to a fixed label when no submitter is set.
		return( getSubmitter() != null ? getSubmitter().getUsername() : "Saving User" );
	}


	public int getWidth()
	{
		// Throws NullPointerException until a base resolution is set, as do getHeight and
		// getResolution.
		return( baseResolution.width );
	}


	public int getHeight()
	{
		return( baseResolution.height );
	}


	public String getResolution()
	{
		// Width then height joined by an x, e.g. 1024x768.
		return( baseResolution.width + "x" + baseResolution.height );
	}


	public void setDescription( String description )
	{
		this.description = description;
	}


	public String getDescription()
	{
		return description;
	}


	public int getSubmitterId()
	{
		return userId;
	}

	public void setSubmitterId(int userId)
	{
		this.userId=userId;
	}

	public long getImageId()
	{
		return imageId;
	}

	public void setImageId(long imageId)
	{
		this.imageId=imageId;
	}

	public void setKeyholeId(long keyholeId) 
	{
		this.keyholeId = keyholeId;
	}


	public long getKeyholeId() {
		return keyholeId;
	}



	public void setSubmitter(Submitter submitter)
	{
		this.submitter = submitter;
	}



	public Submitter getSubmitter() {
		return submitter;
	}
}
