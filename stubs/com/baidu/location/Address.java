/* Stand-in for the Baidu location SDK's Address: the structured address of a fix. */
package com.baidu.location;

public class Address {
    public final String province;
    public final String city;
    public final String district;
    public final String street;
    public final String streetNumber;
    /** The whole address as one string. */
    public final String address;

    public Address(String province, String city, String district, String street,
                   String streetNumber, String address) {
        this.province = province;
        this.city = city;
        this.district = district;
        this.street = street;
        this.streetNumber = streetNumber;
        this.address = address;
    }
}
