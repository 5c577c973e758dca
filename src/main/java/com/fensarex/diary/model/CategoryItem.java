package com.fensarex.diary.model;

/**
 * A category or tag name in a list with a check box.
 */
public class CategoryItem {

	private String name;
	private boolean checked;

	public CategoryItem(String name, boolean checked) {
		this.name = name;
		this.checked = checked;
	}

	public String getCateName() {
		return name;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}
}
