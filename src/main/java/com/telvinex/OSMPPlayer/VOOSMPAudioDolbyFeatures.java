/*
 * Holds Dolby audio rendering options as plain public fields, each with a getter, a setter and a
 * default, so a new instance is usable without calling any setter. Each enum pairs its constants
 * with the int code that getValue returns. The setters store values as given, with no range or
 * null checks.
 */
package com.telvinex.OSMPPlayer;

/**
 *  Dolby features to render  Dolby contents in the designated mode.
 */

public class VOOSMPAudioDolbyFeatures{

	/*! Dolby devices endpoint types */
	public enum VOOSMPDolbyEndPoint {
		STEREO_SPEAKER(1),	/*!< Stereo speaker. */
		STEREO_HEADPHONE(2);	/*!< Stereo headphone. */

		/**
		 * Cached once, because each values() call returns a fresh copy of the array.
		 */
		public final static VOOSMPDolbyEndPoint[] values = VOOSMPDolbyEndPoint.values();
		public int value;

		VOOSMPDolbyEndPoint(int value)
		{
			this.value = value;
		}

		public int getValue()
		{
			return value;
		}
	}
	/*! Dolby dual stream programs */
	public enum VOOSMPDolbyProgram {
		PROGRAM_1(1),
		PROGRAM_2(2),
		PROGRAM_3(3),
		PROGRAM_DISABLE(0);	/*!< Disable program. */

		/**
		 * Cached once, because values() copies the array on every call; valueOf scans this cached
		 * array instead.
		 */
		public final static VOOSMPDolbyProgram[] values = VOOSMPDolbyProgram.values();
		public int value;

		VOOSMPDolbyProgram(int value)
		{
			this.value = value;
		}

		public int getValue()
		{
			return value;
		}

		/**
		 * Overloads the generated valueOf(String) with a lookup by code. It scans the cached array
		 * in order and falls back to PROGRAM_DISABLE when no code matches, so 2 gives PROGRAM_2,
		 * while 7 gives PROGRAM_DISABLE, the same result as 0.
		 */
		public static VOOSMPDolbyProgram valueOf(int value)
		{
			for (int i = 0; i < values.length; i++)
			{
				if(values[i].getValue() == value)
				{
					return values[i];
				}
			}
			return PROGRAM_DISABLE;
		}
	}
	/*! Dolby Dual stream input modes */
	public enum VOOSMPDolbyInputMode {
		SINGLE(0),	/*!< One stream as main input. */
		DUAL(1);	/*!< Two streams as main input. */

		public int value;
		VOOSMPDolbyInputMode(int value)
		{
			this.value = value;
		}
		public int getValue()
		{
			return value;
		}
	}

	/* Which endpoint type is used. Defaults to the stereo headphone. */
	public VOOSMPDolbyEndPoint endPoint = VOOSMPDolbyEndPoint.STEREO_HEADPHONE;
	public VOOSMPDolbyEndPoint getEndPoint(){
		return endPoint;
	}
	public void setEndPoint(VOOSMPDolbyEndPoint endPoint){
		this.endPoint = endPoint;
	}

	/* End point post-processing mode. */
	public boolean postprocessing = true;
	public boolean isPostprocesing(){
		return postprocessing;
	}
	public void setPostprocessing(boolean postprocessing){
		this.postprocessing = postprocessing;
	}

	/* The dialogue enhancement strength. */
	public int dialogueEnhancementLevel = 0;
	public int getDialogueEnhancementLevel(){
		return dialogueEnhancementLevel;
	}
	/**
	 * No range is enforced; any int, including a negative one, is stored as the strength.
	 */
	public void setDialogueEnhancementLevel(int dialogueEnhancementLevel){
		this.dialogueEnhancementLevel = dialogueEnhancementLevel;
	}

	/* Indicate if the dual stream is enabled. */
	public boolean dualDecodingAndMixing = false;
	public boolean isDualDecodingAndMixing(){
		return dualDecodingAndMixing;
	}
	public void setDualDecodingAndMixing(boolean dualDecodingAndMixing){
		this.dualDecodingAndMixing = dualDecodingAndMixing;
	}

	/* Mixing balance level between the main and designated streams' volume levels. */
	public int mixingBalance = 0;
	public int getMixingBalance(){
		return mixingBalance;
	}
	/**
	 * Stored unchecked; neither the sign nor the scale of the balance is constrained here.
	 */
	public void setMixingBalance(int mixingBalance){
		this.mixingBalance = mixingBalance;
	}

	/* Dual Stream input mode */
	public VOOSMPDolbyInputMode inputMode = VOOSMPDolbyInputMode.SINGLE;
	public VOOSMPDolbyInputMode getInputMode(){
		return inputMode;
	}
	/**
	 * Accepts null as well, since nothing checks the argument.
	 */
	public void setInputMode(VOOSMPDolbyInputMode inputMode){
		this.inputMode = inputMode;
	}

	/* Dual Stream mode */
	public VOOSMPDolbyProgram program = VOOSMPDolbyProgram.PROGRAM_DISABLE;
	public VOOSMPDolbyProgram getProgram(){
		return program;
	}
	/**
	 * Accepts any constant, or null, without checking it against inputMode or
	 * dualDecodingAndMixing.
	 */
	public void setProgram(VOOSMPDolbyProgram program){
		this.program = program;
	}

	/* Indicate if the Joint Object Coding decoding is enabled. */
	public boolean enableJOC = false;
	public boolean getEnableJOC(){
		return enableJOC;
	}
	public void setEnableJOC(boolean joc){
		this.enableJOC = joc;
	}

}
