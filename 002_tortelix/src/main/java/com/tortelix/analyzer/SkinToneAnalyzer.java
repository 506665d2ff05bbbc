package com.tortelix.analyzer;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashSet;

public class SkinToneAnalyzer extends FileAnalyzer {
    /**
     * Pixels are packed as 0xAARRGGBB; the alpha byte is never read.
     */
    private final static int BLUE_MASK=0x000000ff;
    private final static int GREEN_MASK=0x0000ff00;
    private final static int RED_MASK=0x00ff0000;
	
	/**
	 * Default lower bound of the Cb range for the human skin tone
	 */
	public final static int LOWER_CB_RANGE=70;

	/**
	 * Default upper bound of the Cb range for the human skin tone
	 */
	public final static int UPPER_CB_RANGE=127;
	
	/**
	 * Default lower bound of the Cr range for the human skin tone
	 */
	public final static int LOWER_CR_RANGE=133;

	/**
	 * Default upper bound of the Cr range for the human skin tone
	 */
	public final static int UPPER_CR_RANGE=180;

	/**
	 * Values outside the defined ranges are not counted as skin tone.
	 */
	private int minCBRange=LOWER_CB_RANGE;

	/**
	 * Values outside the defined ranges are not counted as skin tone.
	 */
	private int maxCBRange=UPPER_CB_RANGE;
	
	/**
	 * Values outside the defined ranges are not counted as skin tone.
	 */
	private int minCRRange=LOWER_CR_RANGE;

	/**
	 * Values outside the defined ranges are not counted as skin tone.
	 */
	private int maxCRRange=UPPER_CR_RANGE;
	/**
	 * Skin tone threshold, stored as a fraction of the configured percentage.
	 */
	private double thresholdValue;
	/**
	 * Limit for counting the distinct colors of an image; twice the configured value.
	 */
	private int numColorsThreshold =0;

	@Override
	public com.tortelix.analyzer.results.AnalysisResult analyze(AnalyzedFile file) throws IOException 
	{
		com.tortelix.analyzer.results.SkinToneResult result=null;
		
		if (file != null && file.hasContent() == true)
		{
			InputStream in = null;
			
			in = file.getInputStream();
			// The result stays null when hasContent() is false or getInputStream() yields no stream.
			if(in != null ){
				result=doAnalyzeImage(com.tortelix.imaging.ImageScaler.read(in));
			}
		}			
		return result;
	}	
	
	@Override
	protected void init() {
		// Each absent key keeps its default. A non-numeric range value throws
		// NumberFormatException, while num-colors-threshold silently ignores one.
		String minCB = (String)getInitializationParameters().get("min-cb");
		if(minCB!=null) {
		    setMinCBRange(Integer.parseInt(minCB));
		}
		
		String maxCB = (String)getInitializationParameters().get("max-cb");
		if(maxCB!=null) {
		    setMaxCBRange(Integer.parseInt(maxCB));
		}

		String maxCR = (String)getInitializationParameters().get("max-cr");
		if(maxCR!=null) {
		    setMaxCRRange(Integer.parseInt(maxCR));
		}
		
		String minCR = (String)getInitializationParameters().get("min-cr");
		if(minCR!=null) {
		    setMinCRRange(Integer.parseInt(minCR));
		}
		
		String thresholds = (String)getInitializationParameters().get("thresholds");
		if(thresholds!=null) {
		    setThreshold(thresholds);
		}

		String colorThresholds = (String)getInitializationParameters().get("num-colors-threshold");
		if(colorThresholds!=null) {
		    setColorThreshold(colorThresholds);
		}
				
	}

	public void setColorThreshold(String val) {
		try {
			setColorThreshold(Integer.parseInt(val));
			
		} catch (NumberFormatException ignore) {}
	}

	public void setColorThreshold(int val) {
		// Doubled on storage: a configured 50 becomes a limit of 100.
		this.numColorsThreshold=2*val;
	}
	private int getColorThreshold() {
		return numColorsThreshold;
	}


	public void setThreshold(String val) {
		Double d = Double.parseDouble(val.trim());
    	// Percent to fraction: "25" gives 0.25; zero or negative gives 0. Unparseable text throws
    	// NumberFormatException.
    	thresholdValue =(d.doubleValue() > 0) ? d.doubleValue()/100: 0;
	}
	
	public void setThreshold(int val) {
    	// Dividing by 100.0 keeps the fraction: 25 gives 0.25, not 0 from integer division.
    	thresholdValue =(val > 0) ? val/100.0: 0;
	}

	public com.tortelix.analyzer.results.SkinToneResult doAnalyzeImage(BufferedImage image) {
		if(image==null) return null;
		 boolean isGray=true;
		 HashSet colors = new HashSet();
		 
		// The threshold is captured when analysis starts, so later setThreshold calls do not
		// affect this result.
		com.tortelix.analyzer.results.SkinToneResult result = new com.tortelix.analyzer.results.SkinToneResult(image.getWidth(), image.getHeight(), thresholdValue);
		
		for(int y=0; y<image.getHeight(); y++)
		{
            for(int x=0; x<image.getWidth(); x++)
            {
                int rgb = image.getRGB(x, y);
                // The set stops growing once it exceeds the limit, so T gets at most limit+1; with
                // the default limit of 0, at most 1.
                if(colors.size()<=getColorThreshold()) {
                	colors.add(rgb);
                }
                
                int r=getRFromRGB(rgb);
                int g=getGFromRGB(rgb);
                int b=getBFromRGB(rgb);
                
                result.addPixel(x, y, testRGB(r, g, b));
                // Once one pixel has unequal channels the check stops. An image with no pixels
                // reports gray.
                if(isGray==true) {
                    isGray=isGray(r, g, b);
                }
            }
		}
		
		result.setNumberOfColors(colors.size());
		result.setGray(isGray);
		
		return result;
	}
	
    private boolean isGray(int r, int g, int b) {
    		return (r==g && r==b);
	}
	public int getBFromRGB(int rgb) {
        return (rgb & BLUE_MASK);
    }
  
    public int getGFromRGB(int rgb) {
        return ((rgb & GREEN_MASK) >> 8);
    }
   
    public int getRFromRGB(int rgb) {
        return ((rgb & RED_MASK) >> 16);
    }
    public boolean testRGB(int rgb) {
        return testRGB(getRFromRGB(rgb), getGFromRGB(rgb), getBFromRGB(rgb));
    }
    
	public boolean testRGB(int r, int g, int b) {
        int[] ycbcr=new int[3];
        convertToYCbCr(r, g, b, ycbcr);
        
        // add offsets that make the values non-negative
        int cb=ycbcr[1]+128;
        int cr=ycbcr[2]+128;
        
        // true if both Cb and Cr are within the skin tone ranges
        return (inCbRange(cb)==true && inCrRange(cr)==true);
    }
	
	public int getMinCBRange() {
		return minCBRange;
	}

	public void setMinCBRange(int minCBRange) {
		this.minCBRange = minCBRange;
	}

	public int getMaxCBRange() {
		return maxCBRange;
	}

	public void setMaxCBRange(int maxCBRange) {
		this.maxCBRange = maxCBRange;
	}

	public int getMinCRRange() {
		return minCRRange;
	}

	public void setMinCRRange(int minCRRange) {
		this.minCRRange = minCRRange;
	}

	public int getMaxCRRange() {
		return maxCRRange;
	}

	public void setMaxCRRange(int maxCRRange) {
		this.maxCRRange = maxCRRange;
	}

	private boolean inCbRange(int cb) {
		// Both bounds are inclusive; if min exceeds max, no value matches.
		return (cb>=getMinCBRange() && cb<=getMaxCBRange());
	}

	private boolean inCrRange(int cr) {
		return (cr>=getMinCRRange() && cr<=getMaxCRRange());
	}	
    
	private void convertToYCbCr(int r, int g, int b, int[] ycbcr) {
		// The int cast truncates toward zero, so -0.9 becomes 0.
		ycbcr[0] = (int)( 0.299*r + 0.587*g +  0.114*b);					// Y
		ycbcr[1] = (int)(-0.16874*r - 0.331264*g +  0.500000*b);			// Cb
		ycbcr[2] = (int)( 0.500000*r - 0.418688*g -  0.081312*b);			// Cr
	}
}
