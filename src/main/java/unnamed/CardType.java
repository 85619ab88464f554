/*
 * Maps a SIM operator code, the MCC and MNC digits, to one of three carriers by exact string
 * match.
 */
package unnamed;

import java.util.Arrays;
import java.util.List;

/**
 * The carrier of the SIM, from China's operator codes.
 */
public enum CardType {
	CHINA_MOBILE("46000", "46002", "46007", "46008"),
	CHINA_TELECOM("46003", "46005", "46011"),
	CHINA_UNICOM("46001", "46006", "46009");

	private final List<String> operators;

	CardType(String... operators) {
		this.operators = Arrays.asList(operators);
	}

	public static CardType fromOperator(String operator) {
		// Linear search: an unknown, empty or null code matches nothing and gives null, while
		// "46001" gives the third constant.
		for (CardType type : values()) {
			if (type.operators.contains(operator)) {
				return type;
			}
		}
		return null;
	}

	public static CardType fromEnvironment(FeeEnvironment environment) {
		return environment == null ? null : fromOperator(environment.operator);
	}
}
