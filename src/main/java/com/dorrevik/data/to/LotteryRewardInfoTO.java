package com.dorrevik.data.to;

/**
 * What a draw gave. The grid screen reads the won product through prize.productId and product,
 * the wheel through result.productId and prize, so the server fills all of them. A productId of
 * 0 or less means no prize. The reward id and code are sent back when the prize is accepted.
 */
public class LotteryRewardInfoTO {
    String firstUrl;
    String secondUrl;
    String rewardCode;
    Reward reward;
    Prize prize;
    Result result;
    Product product;

    public final String getFirstUrl() {
        return firstUrl;
    }

    public final String getSecondUrl() {
        return secondUrl;
    }

    public final String getRewardCode() {
        return rewardCode;
    }

    public final Reward getReward() {
        return reward;
    }

    public final Prize getPrize() {
        return prize;
    }

    public final Result getResult() {
        return result;
    }

    public final Product getProduct() {
        return product;
    }

    /** The user's reward: its id and its type, REAL, Mobile_Data_Traffic, RED_PACKET or another. */
    public static class Reward {
        long id;
        String type;

        public final long getId() {
            return id;
        }

        public final String getType() {
            return type;
        }
    }

    /** The won prize. */
    public static class Prize {
        long id;
        long productId;
        String imageUrl;
        String name;

        public final long getId() {
            return id;
        }

        public final long getProductId() {
            return productId;
        }

        public final String getImageUrl() {
            return imageUrl;
        }

        public final String getName() {
            return name;
        }
    }

    /** The drawn product. */
    public static class Result {
        long productId;

        public final long getProductId() {
            return productId;
        }
    }

    /** The won product as the grid shows it. */
    public static class Product {
        String icon;
        String name;

        public final String getIcon() {
            return icon;
        }

        public final String getName() {
            return name;
        }
    }
}
