package com.s2s.playchampnow;

// The result row record: game id (city), game name (country), date (name).
public class ContactInfo {

    private String city;
    private String country;
    private String name;

    public String getCity() { return city; }
    public void setCity(String city) { this.city = city; }
    public String getCountry() { return country; }
    public void setCountry(String country) { this.country = country; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
}
