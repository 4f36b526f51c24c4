/*
 * Simple XML root element holding a list of package name strings, read and written through the
 * getter and setter.
 */
package com.sybebex.pmanagerinfo;

import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root
public class PackageNameList {
	   
	 @ElementList
	    private List<String> packageNames;

	 public List<String> getPackageNames() {
		return packageNames;
	}

   public void setPackageNames(List<String> packageNames) {
		this.packageNames = packageNames;
	}
	 
	
	
}
