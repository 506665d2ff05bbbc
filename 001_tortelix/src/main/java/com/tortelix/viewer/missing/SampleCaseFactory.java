/*
 * Builds one fixed demonstration case record, with a photo scaled through IconUtils and every
 * displayed field filled in. getSampleCase is the public entry point and delegates to
 * buildSampleCase, which creates a new record on each call.
 */
package com.tortelix.viewer.missing;

import com.tortelix.viewer.IconUtils;

import javax.swing.ImageIcon;

/**
 * This class constructs sample missing children cases.
 */
public class SampleCaseFactory {
	public static final MissingChild getSampleCase() {
		return buildSampleCase();
	}
	
	protected static MissingChild buildSampleCase() {
		String childPicFileName =
			"images/ncmc/child.jpg";
			
			// Loads the photo from the relative image path and scales it through IconUtils with
			// the arguments 125 and 100.
			ImageIcon childPic = IconUtils.loadScaledIcon(
				childPicFileName, 125, 100);
			MissingChild sampleCase = new MissingChild();
			sampleCase.setPhoto(childPic);
			sampleCase.setCircumstance("Family Abduction");
			sampleCase.setFirstName("Jane");
			sampleCase.setLastName("Doe");
			sampleCase.setFemale(true);
			sampleCase.setEthnicity("Hispanic");
			sampleCase.setCity("Wichita");
			sampleCase.setState("KS");
			sampleCase.setCountry("United States");
			sampleCase.setHeightInches(53);
			sampleCase.setWeight(80);
			sampleCase.setHairColor("Brown");
			sampleCase.setEyeColor("Brown");
			sampleCase.setCaseNumber("NCMC1094659");
			sampleCase
			.setDescription("Jane was last seen on April 25, 2008. She may be in the company of her non-custodial father. They may still be in the local area or they may travel to Nevada or Mexico. Jane has a streak of red hair on the back of her head. She has a small scar on her forehead.");
			// Dates are passed as text, so they must match the record's medium US format;
			// otherwise the setter prints the parse error and leaves the field unset.
			sampleCase.setLastSeenDate("Apr 25, 2008");
			sampleCase.setBirthDate("Oct 10, 1999");
	
			return sampleCase;
	}
}
