/*
 * Holds one job posting: most texts in two language variants, plain contact fields, logo settings
 * and a list of districts. Each two-variant getter returns LanguageUtil.localizedContent of its
 * pair, so the text is resolved on each call rather than stored. The class is Serializable so a
 * whole item, districts included, can travel in an Intent extra from the list to the detail
 * screen.
 */
package com.norvitix.android.cn.activity.jobopening;

import com.norvitix.android.cn.util.LanguageUtil;

import java.io.Serializable;
import java.util.ArrayList;

public class JobItem implements Serializable {
	
	/**
	 * Every string field starts as the empty string rather than null, so the plain contact and
	 * logo getters return "" for fields whose setters were never called.
	 */
	private String logoImageUrl = "";
	/**
	 * The detail screen loads and shows the logo only when this flag is true.
	 */
	private boolean isUseLogo = false;
	
	private String jobTitleNameLang1 = "";
	private String jobTitleNameLang2 = "";
	private String responsibilityLang1 = "";
	private String responsibilityLang2 = "";
	private String requiremengLang1 = "";
	private String requiremengLang2 = "";
	private String additionalInfoLang1 = "";
	private String additionalInfoLang2 = "";
	private String contactPerson = "";
	private String contactEmail = "";
	private String contactPhone = "";
	private String contactFax = "";
	
	private String educationLevelLang1 = "";
	private String educationLevelLang2 = "";
	private String explnYearsLang1 = "";
	private String explnYearsLang2 = "";
	private String salaryLang1 = "";
	private String salaryLang2 = "";

	// JobItemDistrict
	private ArrayList<JobItemDistrict> jobDistricts = new ArrayList<JobItemDistrict>();

	
	
	/**
	 * Each localized getter passes the Lang1 value first and the Lang2 value second; which one
	 * comes back is decided by LanguageUtil alone.
	 */
	public String getJobTitleName() {
		String content = LanguageUtil.localizedContent(jobTitleNameLang1, jobTitleNameLang2);
        return content;
	}

	public void setJobTitleNameLang1(String jobTitleNameLang1) {
		this.jobTitleNameLang1 = jobTitleNameLang1;
	}

	public void setJobTitleNameLang2(String jobTitleNameLang2) {
		this.jobTitleNameLang2 = jobTitleNameLang2;
	}

	public String getResponsibility() {
		String content = LanguageUtil.localizedContent(responsibilityLang1, responsibilityLang2);
        return content;
	}

	public void setResponsibilityLang1(String responsibilityLang1) {
		this.responsibilityLang1 = responsibilityLang1;
	}

	public void setResponsibilityLang2(String responsibilityLang2) {
		this.responsibilityLang2 = responsibilityLang2;
	}

	public String getRequiremeng() {
		String content = LanguageUtil.localizedContent(requiremengLang1, requiremengLang2);
        return content;
	}

	public void setRequiremengLang1(String requiremengLang1) {
		this.requiremengLang1 = requiremengLang1;
	}

	public void setRequiremengLang2(String requiremengLang2) {
		this.requiremengLang2 = requiremengLang2;
	}

	public String getAdditionalInfo() {
		String content = LanguageUtil.localizedContent(additionalInfoLang1, additionalInfoLang2);
        return content;
	}

	public void setAdditionalInfoLang1(String additionalInfoLang1) {
		this.additionalInfoLang1 = additionalInfoLang1;
	}

	public void setAdditionalInfoLang2(String additionalInfoLang2) {
		this.additionalInfoLang2 = additionalInfoLang2;
	}

	public String getContactPerson() {
		return contactPerson;
	}

	public void setContactPerson(String contactPerson) {
		this.contactPerson = contactPerson;
	}

	public String getContactEmail() {
		return contactEmail;
	}

	public void setContactEmail(String contactEmail) {
		this.contactEmail = contactEmail;
	}
	// Education Level
	public String getEducationLevel() {
		String content = LanguageUtil.localizedContent(educationLevelLang1, educationLevelLang2);
        return content;
	}

	public void setEducationLevelLang1(String educationLevelLang1) {
		this.educationLevelLang1 = educationLevelLang1;
	}

	public void setEducationLevelLang2(String educationLevelLang2) {
		this.educationLevelLang2 = educationLevelLang2;
	}	
	
	public String getExplnYears() {
		String content = LanguageUtil.localizedContent(explnYearsLang1, explnYearsLang2);
        return content;
	}

	public void setExplnYearsLang1(String explnYearsLang1) {
		this.explnYearsLang1 = explnYearsLang1;
	}

	public void setExplnYearsLang2(String explnYearsLang2) {
		this.explnYearsLang2 = explnYearsLang2;
	}
	
	public String getSalary() {
		String content = LanguageUtil.localizedContent(salaryLang1, salaryLang2);
        return content;
	}

	public void setSalaryLang1(String salaryLang1) {
		this.salaryLang1 = salaryLang1;
	}

	public void setSalaryLang2(String salaryLang2) {
		this.salaryLang2 = salaryLang2;
	}
	
	// districts
	public ArrayList<JobItemDistrict> getJobDistricts() {
		// Returns the live list, not a copy, so changes made through it show up in
		// getJobDistrictString.
		return jobDistricts;
	}
	
	/**
	 * Districts keep insertion order and duplicates are not filtered, so adding the same district
	 * twice lists its name twice.
	 */
	public void addJobDistrict(JobItemDistrict district) {
		jobDistricts.add(district);
	}
	
	/**
	 * Joins district names with ", " between them: districts A, B and C give "A, B, C", a single
	 * district gives just its name, and no districts give an empty string, which both screens
	 * treat as no work area.
	 */
	public String getJobDistrictString() {
		
		ArrayList<JobItemDistrict> districts = getJobDistricts();
		StringBuilder sb = new StringBuilder();
		for(int i=0; i<districts.size(); i++) {
			JobItemDistrict jobItemDistrict = districts.get(i);
			sb.append(jobItemDistrict.getName());
			if(i < districts.size()-1) {
				sb.append(", ");
			}
		}
		return sb.toString();
	}

	public String getLogoImageUrl() {
		return logoImageUrl;
	}

	public void setLogoImageUrl(String logoImageUrl) {
		this.logoImageUrl = logoImageUrl;
	}

	public String getContactPhone() {
		return contactPhone;
	}

	public void setContactPhone(String contactPhone) {
		this.contactPhone = contactPhone;
	}

	public String getContactFax() {
		return contactFax;
	}

	public void setContactFax(String fax) {
		this.contactFax = fax;
	}

	public boolean isUseLogo() {
		return isUseLogo;
	}

	public void setUseLogo(boolean isUseLogo) {
		this.isUseLogo = isUseLogo;
	}

}
