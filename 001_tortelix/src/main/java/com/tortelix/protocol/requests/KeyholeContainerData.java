package com.tortelix.protocol.requests;

import com.tortelix.protocol.ManagerMessage;
import com.tortelix.protocol.responses.Submitter;

import java.awt.Dimension;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

/**
 * Serializable request that carries a keyhole container. It is built either empty or as a copy of
 * a KeyholeContainer, with each keyhole converted to KeyholeData.
 */
public class KeyholeContainerData extends Request implements Serializable
{
    private static final long serialVersionUID = 574328024240219976L;

    private int submitterId;
    private long imageId;
    private Date createDate;
    private ArrayList<KeyholeData> keyholeList = new ArrayList<KeyholeData>();
    private Dimension baseResolution;
    private String description;
    private int keyholeId;
    private Submitter submitter;

    public KeyholeContainerData() 
    {
    	// The no-arg form always uses SUBMIT_KEYHOLE_CONTAINER. The copying constructor takes its
    	// type from the source instead.
    	super(ManagerMessage.E_VIEWER_COMMANDS.SUBMIT_KEYHOLE_CONTAINER);

    }
    
    public KeyholeContainerData(KeyholeContainer kc) 
    {
    	super(kc.getRequestType());
    	setSubmitterId(kc.getSubmitterId());
    	setImageId(kc.getImageId());
    	setCreateDate(kc.getCreateDate());
    	setBaseResolution(kc.getBaseResolution());
    	setDescription(kc.getDescription());
    	// The long id is narrowed to int, so values outside int range keep only their low 32 bits.
    	setKeyholeId((int)kc.getKeyholeId());
    	setSubmitter(kc.getSubmitter());

    	// Keeps the source list order. The copies are appended to the list created with this
    	// object.
    	for (Keyhole k : kc.getKeyholeList()) 
    	{
    		KeyholeData kd = new KeyholeData(k);

    		keyholeList.add(kd);
    	}
    }
    
	/**
	 * @return the submitterId
	 */
	public int getSubmitterId() 
	{
		return submitterId;
	}

	/**
	 * @param submitterId the submitterId to set
	 */
	public void setSubmitterId(int submitterId) 
	{
		this.submitterId = submitterId;
	}

	/**
	 * @return the imageId
	 */
	public long getImageId() 
	{
		return imageId;
	}

	/**
	 * @param imageId the imageId to set
	 */
	public void setImageId(long imageId) 
	{
		this.imageId = imageId;
	}

	/**
	 * @return the createDate
	 */
	public Date getCreateDate() 
	{
		return createDate;
	}

	/**
	 * @param createDate the createDate to set
	 */
	public void setCreateDate(Date createDate) 
	{
		this.createDate = createDate;
	}

	public void addKeyhole(KeyholeData keyhole) 
	{
		keyholeList.add(keyhole);
	}

	/**
	 * @return the keyholeList
	 */
	public ArrayList<KeyholeData> getKeyholeList() 
	{
		// Returns the live list, so callers' changes alter this request.
		return keyholeList;
	}
	
	/**
	 * @param keyholeList the keyholeList to set
	 */
	public void setKeyholeList(ArrayList<KeyholeData> keyholeList) 
	{
		// Later addKeyhole calls append to the list passed in here. A null list makes addKeyhole
		// throw.
		this.keyholeList = keyholeList;
	}


	/**
	 * @return the baseResolution
	 */
	public Dimension getBaseResolution() 
	{
		return baseResolution;
	}

	/**
	 * @param width the base width to set
	 * @param height the base height to set
	 */
	public void setBaseResolution(int width, int height) 
	{
		// Builds a new Dimension, so a Dimension returned earlier is left unchanged.
		baseResolution = new Dimension(width, height);	
	}

	/**
	 * @param baseResolution the baseResolution to set
	 */
	public void setBaseResolution(Dimension baseResolution) 
	{
		this.baseResolution = baseResolution;	
	}
	
	/**
	 * @return the description
	 */
	public String getDescription() 
	{
		return description;
	}

	/**
	 * @param description the description to set
	 */
	public void setDescription(String description) 
	{
		this.description = description;
	}

	/**
	 * @return the keyholeId
	 */
	public int getKeyholeId() 
	{
		return keyholeId;
	}

	/**
	 * @param keyholeId the keyholeId to set
	 */
	public void setKeyholeId(int keyholeId) 
	{
		this.keyholeId = keyholeId;
	}

	/**
	 * @return the submitter
	 */
	public Submitter getSubmitter() 
	{
		return submitter;
	}

	/**
	 * @param submitter the submitter to set
	 */
	public void setSubmitter(Submitter submitter) 
	{
		this.submitter = submitter;
	}

	/**
	 * Throws NullPointerException if no base resolution was set; the same holds for getHeight.
	 */
	public int getWidth() 
	{
		return baseResolution.width;
	}

	public int getHeight() 
	{
		return baseResolution.height;
	}
	
}
