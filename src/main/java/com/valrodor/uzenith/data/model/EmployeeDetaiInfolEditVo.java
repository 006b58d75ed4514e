/*
 * Gathers the extended personal details an employee fills in: addresses, education, household
 * registration, family, health, emergency contact, bank card and ID card images, plus lists of
 * education, work and training entries. It implements Serializable. Many fields come in pairs, a
 * code such as regiType beside a display name such as regiTypeName.
 */
package com.valrodor.uzenith.data.model;

import com.valrodor.uzenith.annotation.Keep;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 详细信息完善
 */
@Keep
public class EmployeeDetaiInfolEditVo implements Serializable {

    public String liveAddress;
    /**
     * 户口地址
     */
    public String regiAddress;
    public String specialty;
    public String eduLevel;
    public String eduLevelName;
    public String gradAcademy;
    public String qualification;

    /**
     * This is the name half of the regiType pair. Code and name are separate fields, so setting
     * one leaves the other unchanged.
     */
    public String regiTypeName;
    /**
     * 户口分类
     */
    public String regiType;
    public String regiProperty;
    public String regiPropertyName;
    public String nationality;
    public String nationalityName;
    /**
     * 民族
     */
    public String citizenShip;
    public String citizenShipName;
    public String mariStatus;
    public String mariStatusName;
    /**
     * 政治面貌
     */
    public String poliStatus;
    public String poliStatusName;
    public String techTitle;
    public String exigTel;

    public String exigAddress;
    public String exigPerson;
    public String provFundAccount;
    /**
     * 伤残情况名称
     */
    public String disabilityName;
    /**
     * 伤残情况
     */
    public String disability;
    /**
     * 工伤鉴定等级
     */
    public String injuAppraisal;
    /**
     * 工伤认定名称
     */
    public String injuDecideName;
    /**
     * 工伤认定
     */
    public String injuDecide;
    /**
     * 重大疾病名称
     */
    public String critDiseasesName;
    /**
     * 重大疾病
     */
    public String critDiseases;
    /**
     * 生育状况名称
     */
    public String fertStatusName;
    /**
     * 生育状况
     */
    public String fertStatus;
    /**
     * 出生地
     */
    public String natiPlace;
    public String exteNumber;
    public String compTel;
    public String compEmail;
    /**
     * 工资银行卡开户行
     */
    public String wagesBank;
    /**
     * 工资银行卡号
     */
    public String wagesCardNumber;
    /**
     * 工资银行卡图片key
     */
    public String wagesCardKey;
    /**
     * 工资银行卡图片地址
     */
    public String wagesCardPath;

    /**
     * 身份证正面key
     */
    public String idNumberForwardPath;
    /**
     * 身份证反面key
     */
    public String idNumberBackPath;

    /**
     * URL counterparts of the idNumberForwardPath and idNumberBackPath keys above.
     */
    public String idNumberForwardUrl;
    public String idNumberBackUrl;

    /**
     * Held as a string rather than a number, so its format is whatever the assigner supplies.
     */
    public String detailInfoEnterRate;

    /**
     * The three lists start empty, so a new instance has no null list until one is assigned.
     */
    public List<EducationExperience> educExperiences = new ArrayList<>();

    public List<WorkExperience> workExperiences = new ArrayList<>();

    public List<TrainingExperience> trialExperiences = new ArrayList<>();
}
