package com.bravoria.resourcemanagement.cmframework;

/**
 * Enumerated type which describes the possible states of a CMModel
 */
public final class CMState {
  
  /**
   * The private constructor allows only these four instances, so states can be compared with ==.
   */
  public static final CMState INVALID		= new CMState("INVALID");
  public static final CMState INACTIVE		= new CMState("INACTIVE");
  public static final CMState INITIALIZED	= new CMState("INITIALIZED");
  public static final CMState CONNECTED		= new CMState("CONNECTED");
	   
	/**
	 * Creates a new state with the given name.
	 */
  private CMState(String name) {
  	m_name = name;
  }

  private String m_name = null;

}
