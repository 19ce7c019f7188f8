/*
 * Holds the Camera objects to run and starts or stops them together. AddPu accepts a camera only
 * while the service is stopped; StartService starts each one once and ignores repeat calls, and
 * StopService stops them all and allows adding again. Init empties the list but stops nothing.
 */
package com.garrarex.tvlook.realvideo.pu;

import com.garrarex.tvlook.application.StartService;
import com.garrarex.utils.LOGGER;

import java.util.ArrayList;
import java.util.List;

public class PuFactory {
	
	private Boolean bRun = false;
	List<Camera> puList = new ArrayList<Camera>();
	
	private StartService service = null; 
	
	public PuFactory(StartService service) {
		this.service = service;
	}

	public void Init() {
		puList.clear();
	}
	
	public Boolean AddPu(int index, String indexcode, String owner, String isPublic, String name, String pwd) {
		LOGGER.d("AddPu", "Add pu " + indexcode + ", puList size=" + puList.size());
		Boolean bReturn = false;
		
		if(! bRun) {
			Camera vc = new Camera(index, indexcode, owner, isPublic, name, pwd, service);
			puList.add(vc);
			bReturn = true;
		}
		
		return bReturn;
	}
	
	public void StartService() {
		if(!bRun) {
			bRun = true;
			for(Camera p : puList) {
				p.Start();
			}
		}
	}
	
	public void StopService() {
		for(Camera p : puList) {
			p.Stop();
		}
		
		bRun = false;
	}
}
