// Stand-in for the Pokkt SDK's video gratification answer (not served): the coins and transaction of a watched incentivised video.
package com.app.pokktsdk.model;

public class VideoResponse {
    private final String coinStatus;
    private final String coins;
    private final String transactionId;

    public VideoResponse(String coinStatus, String coins, String transactionId) {
        this.coinStatus = coinStatus;
        this.coins = coins;
        this.transactionId = transactionId;
    }

    public String getCoinStatus() { return coinStatus; }

    public String getCoins() { return coins; }

    public String getTransactionId() { return transactionId; }
}
