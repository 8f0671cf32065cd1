/*
 * Holds the provider info, CM state and implementor for one CM model. The provider strings and
 * state start empty and INACTIVE, and clear returns them there. Copies made by clone always start
 * INACTIVE. compareTo is an equality test on state and provider info that ignores the implementor.
 */
package com.bravoria.resourcemanagement.cmframework;

import com.bravoria.clearcase.ClearCasePlugin;
import com.bravoria.resourcemanagement.cmscc.ICMImplementor;

public class CMModelSettings implements Cloneable {
	private ProviderInfo m_pinfo = new ProviderInfo();
	private CMState m_state = CMState.INACTIVE;
	private ICMImplementor m_implementor = null;
	
	public void clear() {
		m_pinfo.setDatabase("");
		m_pinfo.setLibrary("");
		m_pinfo.setName("");
		m_pinfo.setProject("");
		setState(CMState.INACTIVE);
		setImplementor(null);
	}
	/**
	 * super.clone copies the implementor reference, so the copy shares it, while the provider info
	 * is replaced by its own clone.
	 */
	public Object clone() {
		try {
			CMModelSettings settings = (CMModelSettings)super.clone();
			settings.setProviderInfo((ProviderInfo)m_pinfo.clone());
			settings.setState(CMState.INACTIVE);
			return settings;
		} catch (CloneNotSupportedException e) {
            ClearCasePlugin.logError(e.getMessage(),e);
		}
		return null;
	}
	/**
	 * Returns true only when both states are identical and the provider infos compare equal.
	 */
	public boolean compareTo(CMModelSettings settings) {
		if(m_state == settings.getState()) {
			if(m_pinfo.compareTo(settings.getProviderInfo())) {
				return true;
			}
		}
		return false;
	}
	public ICMImplementor getImplementor() {
		return m_implementor;
	}
	public ProviderInfo getProviderInfo() {
		return m_pinfo;
	}
	public CMState getState() {
		return m_state;
	}
	public void setImplementor(ICMImplementor implementor) {
		m_implementor = implementor;
	}
	public void setProviderInfo(ProviderInfo pinfo) {
		m_pinfo = pinfo;
	}
	public void setState(CMState state) {
		m_state = state;
	}
}
