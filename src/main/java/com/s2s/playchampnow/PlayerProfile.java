package com.s2s.playchampnow;

// The row record of the contest, joined/played contest and payout lists.
public class PlayerProfile {

    private String name;
    private String surname;
    private String email;
    private String phone;
    private String address;
    private String region;
    private String city;
    private String postcode;
    private String token;
    private String country;
    private String nickname;
    private String avatar;
    private String bio;
    private String website;
    private String timezone;
    private String gameId;
    private String gameName;
    private String startingTime;
    private String prizeMoney;
    private String totalUsers;
    private String totalWinners;
    private String entryMoney;
    private String currentUsers;
    private String gameStatus;
    private long score;
    private long countTime;

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getSurname() { return surname; }
    public void setSurname(String surname) { this.surname = surname; }
    public String getEmail() { return email; }
    public void setEmail(String email) { this.email = email; }
    public String getPhone() { return phone; }
    public void setPhone(String phone) { this.phone = phone; }
    public String getAddress() { return address; }
    public void setAddress(String address) { this.address = address; }
    public String getRegion() { return region; }
    public void setRegion(String region) { this.region = region; }
    public String getCity() { return city; }
    public void setCity(String city) { this.city = city; }
    public String getPostcode() { return postcode; }
    public void setPostcode(String postcode) { this.postcode = postcode; }
    public void setToken(String token) { this.token = token; }
    public String getCountry() { return country; }
    public void setCountry(String country) { this.country = country; }
    public String getNickname() { return nickname; }
    public void setNickname(String nickname) { this.nickname = nickname; }
    public String getAvatar() { return avatar; }
    public void setAvatar(String avatar) { this.avatar = avatar; }
    public String getBio() { return bio; }
    public void setBio(String bio) { this.bio = bio; }
    public String getWebsite() { return website; }
    public void setWebsite(String website) { this.website = website; }
    public String getTimezone() { return timezone; }
    public void setTimezone(String timezone) { this.timezone = timezone; }
    public String getGameId() { return gameId; }
    public void setGameId(String gameId) { this.gameId = gameId; }
    public String getGameName() { return gameName; }
    public void setGameName(String gameName) { this.gameName = gameName; }
    public String getStartingTime() { return startingTime; }
    public void setStartingTime(String startingTime) { this.startingTime = startingTime; }
    public String getPrizeMoney() { return prizeMoney; }
    public void setPrizeMoney(String prizeMoney) { this.prizeMoney = prizeMoney; }
    public String getTotalUsers() { return totalUsers; }
    public void setTotalUsers(String totalUsers) { this.totalUsers = totalUsers; }
    public String getTotalWinners() { return totalWinners; }
    public void setTotalWinners(String totalWinners) { this.totalWinners = totalWinners; }
    public String getEntryMoney() { return entryMoney; }
    public void setEntryMoney(String entryMoney) { this.entryMoney = entryMoney; }
    public String getCurrentUsers() { return currentUsers; }
    public void setCurrentUsers(String currentUsers) { this.currentUsers = currentUsers; }
    public void setGameStatus(String gameStatus) { this.gameStatus = gameStatus; }
    public long getScore() { return score; }
    public void setScore(long score) { this.score = score; }
    public long getCountTime() { return countTime; }
    public void setCountTime(long countTime) { this.countTime = countTime; }
}
