/*
 * Serializable item with a name, an ID, a checked flag and an optional list of child ExpandEntity
 * objects. Name and ID start as empty strings, but the constructors overwrite them with whatever
 * the caller passes.
 */
package com.brinetro.bean;

import java.io.Serializable;
import java.util.List;

public class ExpandListEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	private String itemName = "";
	private String itemId = "";
	/**
	 * A boxed Boolean that starts as false, so setIsChecked(null) is accepted and getIsChecked can
	 * then return null.
	 */
	private Boolean isChecked=false;

	/**
	 * Neither constructor sets this, so it stays null until setEntities is called.
	 */
	private List<ExpandEntity> entities;

	/**
	 * Leaves isChecked at its default of false.
	 */
	public ExpandListEntity(String chaName, String chaId) {
		this.itemName = chaName;
		this.itemId = chaId;
	}
	
	public ExpandListEntity(String chaName, String chaId,Boolean isChecked) {
		this.itemName = chaName;
		this.itemId = chaId;
		this.isChecked = isChecked;
	}

	public String getItemName() {
		return itemName;
	}

	public void setItemName(String itemName) {
		this.itemName = itemName;
	}

	public String getItemId() {
		return itemId;
	}

	public void setItemId(String itemId) {
		this.itemId = itemId;
	}

	public List<ExpandEntity> getEntities() {
		return entities;
	}

	public void setEntities(List<ExpandEntity> entities) {
		this.entities = entities;
	}

	public Boolean getIsChecked() {
		return isChecked;
	}

	public void setIsChecked(Boolean isChecked) {
		this.isChecked = isChecked;
	}
}
