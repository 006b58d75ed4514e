/*
 * Selectable options for each personal-detail field of an employee, with one list of option
 * entries per field. Every list starts empty, so reading a field never gives null unless something
 * assigns null to it.
 */
package com.valrodor.uzenith.data.model;

import com.valrodor.uzenith.annotation.Keep;

import java.util.ArrayList;
import java.util.List;

@Keep
public class AppEmplInfoResult {
    public List<AppEmplInfoResultDetail> citizenShip = new ArrayList<>();//籍贯
    public List<AppEmplInfoResultDetail> nationality = new ArrayList<>();//民族
    public List<AppEmplInfoResultDetail> politics = new ArrayList<>();//政治面貌
    public List<AppEmplInfoResultDetail> mariStatus = new ArrayList<>();//婚姻状态
    public List<AppEmplInfoResultDetail> fertStatus = new ArrayList<>();//生育状态
    public List<AppEmplInfoResultDetail> educationLevel = new ArrayList<>();//教育程度
    public List<AppEmplInfoResultDetail> critDiseases = new ArrayList<>();//大病情况
    public List<AppEmplInfoResultDetail> disability = new ArrayList<>();//残疾情况
    public List<AppEmplInfoResultDetail> injuDecide = new ArrayList<>();//是否认定工伤
    public List<AppEmplInfoResultDetail> regiProperty = new ArrayList<>();//户口性质，
    public List<AppEmplInfoResultDetail> domicile = new ArrayList<>();//户口所在地，
    public List<AppEmplInfoResultDetail> injuRank = new ArrayList<>();//工伤等级
}
