package com.zaldetra.myit.vo;

/**
 * VO class that holds Service Request Definition Availability data.
 */
public class ServiceAvailability extends BaseVO {

}
