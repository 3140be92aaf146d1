/*
 * String cleaners for punctuated numbers and free text. Each method walks the input one char at a
 * time, skips or replaces certain chars and appends the rest to a new String, keeping the others
 * in their original order.
 */
package branefen.tools;

public class ClearUtil {

	/**
	 * Strips / . - space , and colon; null gives an empty string, e.g. "12.345.678/0001-90"
	 * becomes "12345678000190".
	 */
	public static String refina(String cadastro) {
		String cadastroRefinado = "";
		if (cadastro == null)
			return "";

		for (int i = 0; i < cadastro.length(); i++) {
			char carac = cadastro.charAt(i);
			if ((carac == '/') || (carac == '.') || (carac == '-') || (carac == ' ') || (carac == ',') || (carac == ':')) {
				continue;
			}
			cadastroRefinado += String.valueOf(carac);
		}

		return cadastroRefinado;
	}
	
	/**
	 * Removes only dots, e.g. "1.234.567" becomes "1234567"; a null argument throws
	 * NullPointerException.
	 */
	public static String clearPontoNumeros(String cadastro) {
		String cadastroRefinado = "";
		for (int i = 0; i < cadastro.length(); i++) {
			char carac = cadastro.charAt(i);
			if ((carac == '.')) {
				continue;
			}
			cadastroRefinado += String.valueOf(cadastro.charAt(i));
		}
		return cadastroRefinado;
	}

	/**
	 * Like refina, except null stays null, newlines are also removed and colons are kept, e.g. "
	 * 01.234-5:6\n" is trimmed to "01.234-5:6" and then becomes "012345:6".
	 */
	public static String refinaAll(String cadastro) {
		if (cadastro == null)
			return null;

		String cadastroRefinado = "";

		// Trimming first removes outer whitespace of any kind, while inner tabs survive because
		// the loop does not skip them.
		cadastro = cadastro.trim();

		for (int i = 0; i < cadastro.length(); i++) {
			char carac = cadastro.charAt(i);
			if ((carac == '.') || (carac == '/') || (carac == '-') || (carac == ' ') || (carac == ',') || (carac == '\n')) {
				continue;
			}
			cadastroRefinado += String.valueOf(carac);
		}

		return cadastroRefinado;
	}
	
	/**
	 * The same dot-only removal as clearPontoNumeros, with the same failure on null.
	 */
	public static String clearPesquisa(String cadastro) {
		String cadastroRefinado = "";
		for (int i = 0; i < cadastro.length(); i++) {
			char carac = cadastro.charAt(i);
			if ((carac == '.')) {
				continue;
			}
			cadastroRefinado += String.valueOf(cadastro.charAt(i));
		}
		return cadastroRefinado;
	}

	// Remove acentos e caracteres especiais, colapsa espacos repetidos e apara as pontas
	public static String clearSpecialCharacXML(String toFilter) {
		if (toFilter == null)
			return "";
		char ch[] = toFilter.toCharArray();
		// Starting last as a space makes the loop skip leading spaces from the first char on.
		char last = ' ';

		String r = "";
		for (int i = 0; i < ch.length; i++) {
			char current = ch[i];
			// A space right after a space is dropped, but last tracks the raw input, so a symbol
			// turned into a space does not count: "a! b" builds "a  b", which the collapse after
			// the loop reduces to "a b".
			if ((last == ' ') && (current == ' ')) {
				last = current;
				continue;
			}

			// These symbols become a space instead of vanishing, so words they separate stay
			// apart.
			if (current == '§') {
				r += " ";
			} else if (current == '°') {
				r += " ";
			} else if (current == '!') {
				r += " ";
			} else if (current == '`') {
				r += " ";
			} else if (current == '`') {
				r += " ";
			} else if (current == '$') {
				r += " ";
			} else if (current == '#') {
				r += " ";
			} else if (current == '#') {
				r += " ";
			} else if (current == 'á') {
				r += "a";
			} else if (current == 'â') {
				r += "a";
			} else if (current == 'à') {
				r += "a";
			} else if (current == 'ã') {
				r += "a";
			} else if (current == 'ç') {
				r += "c";
			} else if (current == 'à') {
				r += "a";
			} else if (current == 'é') {
				r += "e";
			} else if (current == 'ê') {
				r += "e";
			} else if (current == 'í') {
				r += "i";
			} else if (current == 'ó') {
				r += "o";
			} else if (current == 'ô') {
				r += "o";
			} else if (current == 'õ') {
				r += "o";
			} else if (current == 'ú') {
				r += "u";
			} else if (current == 'ç') {
				r += "c";
			} else if (current == 'ü') {
				r += "u";
			} else if (current == 'Á') {
				r += "A";
			} else if (current == 'Â') {
				r += "A";
			} else if (current == 'À') {
				r += "A";
			} else if (current == 'Ã') {
				r += "A";
			} else if (current == 'Ç') {
				r += "C";
			} else if (current == 'É') {
				r += "E";
			} else if (current == 'Ê') {
				r += "E";
			} else if (current == 'Í') {
				r += "I";
			} else if (current == 'Ó') {
				r += "O";
			} else if (current == 'Ô') {
				r += "O";
			} else if (current == 'Õ') {
				r += "O";
			} else if (current == 'Ú') {
				r += "U";
			} else if (current == 'Ü') {
				r += "U";
			} else if (current == 'Ç') {
				r += "C";
			} else if (current == '\n') {
				r += "";
			} else if (current == 'º') {
				r += "";
			} else if (current == '°') {
				r += "";
			} else if (current == '§') {
				r += "";
			} else if (current == '©') {
				r += "";
			} else if (current == 'ª') {
				r += "";
			} else if (current == '\r') {
				r += "";
			} else if (current == '\t') {
				r += "";
			} else if (current == '\'') {
				r += "";
			} else if (current == '\"') {
				r += "";
			} else if (current == 65533) {
				r += "";
			} else {
				r += current;
			}

			last = current;
		}
		// Symbols mapped to a space can still leave a run of spaces beside a space: collapse it.
		r = r.replaceAll(" {2,}", " ");
		// The loop already drops leading input spaces; this handles a leading symbol that became a
		// space, e.g. "#abc" builds " abc" and ends as "abc".
		for (; r.startsWith(" "); r = r.substring(1))
			;
		// Same for the end, where a trailing input space or a symbol turned into a space can
		// remain.
		for (; r.endsWith(" "); r = r.substring(0, r.length() - 1))
			;
		return r;
	}
}
