/*
 * One row type shared by several lists. It carries contest fields (id, name, start time, money and
 * user counts, status), a countdown value, and payout fields (amount, three dates, status). Each
 * list fills only the part it uses and leaves the rest null or zero. Every value is kept as the
 * string it was set with, except countTime.
 */
package com.s2s.playchampnow;

// The row record of the contest, joined/played contest and payout lists.
public class PlayerProfile {

    private String gameId;
    private String gameName;
    private String startingTime;
    private String prizeMoney;
    private String totalUsers;
    private String totalWinners;
    private String entryMoney;
    private String currentUsers;
    private String gameStatus;
    /**
     * The only primitive field, so it reads 0 rather than null when it has never been set.
     */
    private long countTime;
    private String payoutAmount;
    private String requestDate;
    private String approvedDate;
    private String processedDate;
    private String payoutStatus;

    /**
     * No accessor checks or converts anything; amounts and counts such as prizeMoney stay strings,
     * and callers parse them themselves.
     */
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
    /**
     * gameStatus has a setter but no getter, so no other class can read it back.
     */
    public void setGameStatus(String gameStatus) { this.gameStatus = gameStatus; }
    public long getCountTime() { return countTime; }
    public void setCountTime(long countTime) { this.countTime = countTime; }
    public String getPayoutAmount() { return payoutAmount; }
    public void setPayoutAmount(String payoutAmount) { this.payoutAmount = payoutAmount; }
    public String getRequestDate() { return requestDate; }
    public void setRequestDate(String requestDate) { this.requestDate = requestDate; }
    public String getApprovedDate() { return approvedDate; }
    public void setApprovedDate(String approvedDate) { this.approvedDate = approvedDate; }
    public String getProcessedDate() { return processedDate; }
    public void setProcessedDate(String processedDate) { this.processedDate = processedDate; }
    public String getPayoutStatus() { return payoutStatus; }
    public void setPayoutStatus(String payoutStatus) { this.payoutStatus = payoutStatus; }
}
