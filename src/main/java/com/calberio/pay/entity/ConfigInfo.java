/*
 * Holds the values read from the pay configuration: brand, channel and server domains at the top
 * level, plus nested GameInfo and ProxyInfo groups. Both nested objects are created with the
 * instance and have getters but no setters, so a reader fills them in place through getGameInfo()
 * and getProxyInfo(). Fields that are never set keep Java defaults: null strings, false flags and
 * zero numbers.
 */
package com.calberio.pay.entity;

/**
 * 描述: 平台、基地配置文件的内容 (assets/calberio_pay_config.xml, parsed by ConfigUtils).
 */
public class ConfigInfo {

	/** 品牌 */
	private String brand;

	/** 支付通道 */
	private String payChannel;

	/**
	 * The domains are stored exactly as given; the pay ConfigUtils reader passes each one through
	 * its serverDomain rewrite before calling these setters.
	 */
	private String payServerDomain;

	private String userServerDomain;

	private String dataServerDomain;

	/**
	 * This is never null, since it is created here and never replaced.
	 */
	private GameInfo gameInfo = new GameInfo();

	/**
	 * Like gameInfo, it is created once and never replaced, so every caller of getProxyInfo() gets
	 * the same object.
	 */
	private ProxyInfo proxyInfo = new ProxyInfo();

	public String getBrand() {
		return brand;
	}

	public void setBrand(String brand) {
		this.brand = brand;
	}

	public String getPayChannel() {
		return payChannel;
	}

	public void setPayChannel(String payChannel) {
		this.payChannel = payChannel;
	}

	public String getPayServerDomain() {
		return payServerDomain;
	}

	public void setPayServerDomain(String payServerDomain) {
		this.payServerDomain = payServerDomain;
	}

	public String getUserServerDomain() {
		return userServerDomain;
	}

	public void setUserServerDomain(String userServerDomain) {
		this.userServerDomain = userServerDomain;
	}

	public String getDataServerDomain() {
		return dataServerDomain;
	}

	public void setDataServerDomain(String dataServerDomain) {
		this.dataServerDomain = dataServerDomain;
	}

	public GameInfo getGameInfo() {
		return gameInfo;
	}

	public ProxyInfo getProxyInfo() {
		return proxyInfo;
	}

	/**
	 * 描述: 游戏信息 (gameInfo 标签).
	 */
	public static class GameInfo {

		/**
		 * The reader sets this with Boolean.parseBoolean, so only the text true in any letter case
		 * turns it on.
		 */
		private boolean debug;

		/** 是否运营商包月游戏 */
		private boolean cycleGame;

		/** 试玩时间 */
		private int tryPlayTime;

		/** 货币 */
		private String currency;

		/**
		 * This stays false unless the supportPay tag holds true in any letter case.
		 */
		private boolean supportPay;

		/** info 标签内容, 游戏自用 */
		private String infoGameUse;

		public boolean isDebug() {
			return debug;
		}

		public void setDebug(boolean debug) {
			this.debug = debug;
		}

		public boolean isCycleGame() {
			return cycleGame;
		}

		public void setCycleGame(boolean cycleGame) {
			this.cycleGame = cycleGame;
		}

		public int getTryPlayTime() {
			return tryPlayTime;
		}

		public void setTryPlayTime(int tryPlayTime) {
			this.tryPlayTime = tryPlayTime;
		}

		public String getCurrency() {
			return currency;
		}

		public void setCurrency(String currency) {
			this.currency = currency;
		}

		public boolean isSupportPay() {
			return supportPay;
		}

		public void setSupportPay(boolean supportPay) {
			this.supportPay = supportPay;
		}

		public String getInfoGameUse() {
			return infoGameUse;
		}

		public void setInfoGameUse(String infoGameUse) {
			this.infoGameUse = infoGameUse;
		}
	}

	/**
	 * 描述: 网络代理配置 (proxyInfo 标签). Empty addresses mean no proxy.
	 */
	public static class ProxyInfo {

		/**
		 * The reader sets this from the proxyHttpIP tag as trimmed text; without that tag it stays
		 * null.
		 */
		private String proxyHttpIP;

		/**
		 * Ports are plain ints, so a missing proxyHttpPort or proxySocketPort tag leaves 0.
		 */
		private int proxyHttpPort;

		private String proxySocketIp;

		private int proxySocketPort;

		public String getProxyHttpIP() {
			return proxyHttpIP;
		}

		public void setProxyHttpIP(String proxyHttpIP) {
			this.proxyHttpIP = proxyHttpIP;
		}

		public int getProxyHttpPort() {
			return proxyHttpPort;
		}

		public void setProxyHttpPort(int proxyHttpPort) {
			this.proxyHttpPort = proxyHttpPort;
		}

		public String getProxySocketIp() {
			return proxySocketIp;
		}

		public void setProxySocketIp(String proxySocketIp) {
			this.proxySocketIp = proxySocketIp;
		}

		public int getProxySocketPort() {
			return proxySocketPort;
		}

		public void setProxySocketPort(int proxySocketPort) {
			this.proxySocketPort = proxySocketPort;
		}
	}

}
