package kd.bos.print.service.formula;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.formula.FormulaEngine;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.print.core.ctrl.common.util.StringUtil;
import kd.bos.print.core.data.field.DateField;
import kd.bos.print.core.data.field.DateTimeField;
import kd.bos.print.core.data.field.DecimalField;
import kd.bos.print.core.data.field.Field;
import kd.bos.print.core.data.field.NullField;

/**
 * The only instance state is ctx, which the preview rewrite fills and parseNewExp reads. Nothing
 * here clears it, so entries from an earlier parseExp call on the same instance stay, and a
 * repeated key is overwritten.
 */
@Deprecated
public class FormulaParseValue {


	// 公式取值前缀
	private static final String FORMULA_SPECIAL = "FormulaSpecial_";

	private static final Log log = LogFactory.getLog(FormulaParseValue.class);
	// 左括号
	private static final String LEFT_BRACKET = "(";
	// 右括号
	private static final String RIGHT_BRACKET = ")";
	// 200个字符长度的文本字符串，用于校验时给文本字段赋初值

	private static final String DEF_TEXT_200_CHARS = "texttexttexttexttexttexttexttexttexttexttexttexttexttexttexttexttexttexttexttexttexttexttexttexttexttexttexttexttexttexttexttexttexttexttexttexttexttexttexttexttexttexttexttexttexttexttexttexttexttext";
	// 预定义时，start_num起始位置的值过大（绑定字段最大值为200）异常信息
	private static final String IDX_OUTOFRANGE_WARNING_CODE = "SYS.cts.WARNING_001";
	/**
	 * Error code used by validateNewExp when YEAR, MONTH or DAY gets an argument that is not a
	 * date.
	 */
	private static final String IDX_OUTOFRANGE_DATE_WARNING_CODE = "SYS.cts.DATE_WARNING_001";

	// 参与公式计算的变量及其值
	private Map<String, Object> ctx = new HashMap<>();

	/**
	 * 预览
	 */
	public String parseExp(List<Object> expression) {
		// 1.生成ctx 上下文 2.字段转为可公式解析的id 3.公式中数字加双引号
		List<Object> newExp = expression;
		List<Object> fieldList = new ArrayList<Object>();
		// 字段替换为特殊字符+序号
		StringBuilder sbAfterReplace = replaceField2SpecialChar(false, newExp, fieldList);
		// 给公式中的双引号加（）并将其转化为正常公式
		String exp = replaceQuotesInParentheses(sbAfterReplace.toString(), fieldList);
		// 解析新公式字符串
		return parseNewExp(exp);
	}

	/**
	 * Works in two passes. The first finds each if( group and reduces a list-valued field used
	 * directly as an if argument to its first element. The second walks the text, rewriting each
	 * outermost bracket group, nested brackets included, with replaceValueInBracket and the text
	 * between groups with replaceValueNotInBracket.
	 */
	private String replaceQuotesInParentheses(String s, List<Object> fieldList) {

		char[] c = s.toCharArray();
		int n = c.length;
		// 存放if函数部分
		StringBuilder sbInIfFunction = new StringBuilder();
		// The lazy pattern stops at the first ')' after if, so a nested call is cut short, and the
		// loop below extends the capture until the brackets balance. Example: for if(a(b),c) the
		// match is if(a(b), which has 2 '(' and 1 ')', so count is 1 and the loop appends ,c)
		// before stopping.
		String rgex="if(.*?)\\)";
		Pattern p = Pattern.compile(rgex);
		Matcher mat = p.matcher(s);
		while (mat.find()) {
			String matStr = mat.group();
			sbInIfFunction.append(matStr);
			Matcher matLeftBracket = Pattern.compile("\\(").matcher(matStr);
			int matLeftBracketCount = 0;
			while (matLeftBracket.find()) {
				matLeftBracketCount ++;
			}
			Matcher matrightBracket = Pattern.compile("\\)").matcher(matStr);
			int matrightBracketCount = 0;
			while (matrightBracket.find()) {
				matrightBracketCount ++;
			}
			int count = matLeftBracketCount-matrightBracketCount;
			if(count<=0) {
				continue;
			}
			for(int i=mat.end();i<n;i++){
				if(c[i]!=')'){
					sbInIfFunction.append(c[i]);
					if(c[i]=='('){
						count++;
					}
				}else{
					count --;
					sbInIfFunction.append(")");
					if(count<=0) {
						break;
					}
				}
			}

		}
		String[] strInIfFunctionArr = sbInIfFunction.toString().split("\u20ab");
		for(int index=0;index<strInIfFunctionArr.length;index++){
			String strInIfFunction = strInIfFunctionArr[index];
			int count = 0;
			int rightBracketPos = -1;
			if (!strInIfFunction.contains("\u03A7")){
				continue;
			}
			// Scans forward to the first later segment holding ')', counting the '(' opened before
			// it. That count carries into the backward scan, and the break below ends the search
			// after the first such segment.
			for(int j=index+1;j<strInIfFunctionArr.length;j++){
				String strInIfFunction1 = strInIfFunctionArr[j];
				if(strInIfFunction1.contains(")")){
					char[] strInIfFunction1CharArr = strInIfFunction1.toCharArray();
					for(int l=0;l<strInIfFunction1CharArr.length;l++){
						if(strInIfFunction1CharArr[l]==')'){
							rightBracketPos = l;
							break;
						}
						if(strInIfFunction1CharArr[l]=='('){
							count++;
						}
					}
				}else{
					Matcher m = Pattern.compile("\\(", Pattern.CASE_INSENSITIVE).matcher(strInIfFunction1);
					while(m.find()){
						count++;
					}
				}
				if (rightBracketPos == -1){
					continue;
				}
				// Walks the earlier segments right to left. Each ')' raises count, and a '(' met
				// while count is 0 is taken as the bracket around the field. The two nearest
				// letters before that bracket, skipping spaces and other non-letters, must spell
				// if, so both if( and if ( match.
				for(int m=index-1;m>=0;m--){
					String strInIfFunction2 = strInIfFunctionArr[m];
					char[] strInIfFunction2CharArr = strInIfFunction2.toCharArray();
					if (!strInIfFunction2.contains("(")) {
						continue;
					}
					for (int l = strInIfFunction2CharArr.length - 1; l >= 0; l--) {
						if (strInIfFunction2CharArr[l] == ')') {
							count++;
						} else if (strInIfFunction2CharArr[l] == '(') {
							if (count == 0) {
								StringBuilder sb = new StringBuilder();
								for (int m1 = l - 1; m1 >= 0; m1--) {
									if (Character.isLetter(strInIfFunction2CharArr[m1])) {
										sb.insert(0, strInIfFunction2CharArr[m1]);
										if (sb.length() == 2) {
											break;
										}
									}
								}
								if ("if".equals(sb.toString())) {
									// Only a non-empty List is reduced. Example: a value [5, 7]
									// inside if( becomes 5, and the rewrite below then treats the
									// field as a single value.
									int pos = Integer.parseInt(strInIfFunction.substring(1));
									Map field=(Map) fieldList.get(pos);
									Object value = field.get("value");
									if (value instanceof List && !((List) value).isEmpty()) {//对于if函数中的集合，取得是其第一个值（与精简版if取值统一）
										field.put("value",((List<?>) value).get(0));
										fieldList.set(pos,field);
									}
								}
							}
							count--;
						}
					}
				}
				break;
			}
		}
		// 存放字段替换后不包含在括号里面的部分
		StringBuilder sb = new StringBuilder();
		// 记录尚未闭合的左括号
		Queue<String> leftBracket = new LinkedList<String>();
		for (int i = 0; i < n; i++) {
			if (c[i] != '(') {
				sb.append(c[i]);
				continue; // 跳过本次循环体中尚未执行的语句，立即进行下一次的循环条件判定
			} else {
				leftBracket.add("(");
				sb.append("(");
				// 先处理括号前面不含双引号的
				StringBuilder newSb =replaceValueNotInBracket(sb.toString(), fieldList, new StringBuilder());
				// 记录括号内的内容
				StringBuilder stringbuilder = new StringBuilder();
				// for循环定位到当前终于所有括号完成的位置
				i = recordAllLeftBracket(c, leftBracket, i, stringbuilder);
				// The body excludes the opening '(' already in sb but includes the closing ')'. If
				// the brackets never close, i ends at c.length and the outer loop stops.
				sb = replaceValueInBracket(stringbuilder.toString(), fieldList, newSb);
			}
		}
		return replaceValueNotInBracket(sb.toString(), fieldList, new StringBuilder()).toString();
	}

	/**
	 * Each field token becomes one inline value, taking only a list's first element, so nothing
	 * outside brackets ever sees a whole list. The method appends to the builder it is given and
	 * returns that builder.
	 */
	private StringBuilder replaceValueNotInBracket(String s, List<Object> fieldList, StringBuilder sb) {
		String[] sbSplit = s.split("\u20ab");// 排除括号内部的数据部分
		for (String str : sbSplit) {
			if (str.contains("\u03A7")) {
				Map field=(Map) fieldList.get(Integer.parseInt(str.substring(1)));
				String tf=(String) field.get("textFormat");
				String bf=(String) field.get("bindField");
				String ds = (String) field.get("dataSource");
				if(StringUtil.equals(ds,"$DsKey=[System]")){//当公式中带有系统自定义标签时，值特殊处理
					sb.append("\"");
					sb.append(field.get("value"));
					sb.append("\"");
					continue;
				}
				if("Number".equals(tf)||"Amount".equals(tf)){//数字和金额取值类似
					if(field.get("value") instanceof List){
						List v=(List)field.get("value");
						if(!v.isEmpty()) {
							if(!(v.get(0) instanceof NullField)){
								ctx.put(FORMULA_SPECIAL+bf+str.substring(1), toBigDecimal(v.get(0)));
								sb.append(FORMULA_SPECIAL).append(bf).append(str.substring(1));
							}else{
								sb.append(0);
							}
						}else{
							sb.append(0);
						}
						continue;
					}
					if(!(field.get("value") instanceof NullField)) {
						ctx.put(FORMULA_SPECIAL + bf + str.substring(1), toBigDecimal(field.get("value")));
						sb.append(FORMULA_SPECIAL).append(bf).append(str.substring(1));
					}else{
						sb.append(0);
					}
				}else if ("Date".equals(tf)){
					Object value=field.get("value");
					if (value instanceof List){
						List v=(List)field.get("value");
						if(!v.isEmpty()){
							value=v.get(0);
						}else{
							value="";
						}
					}
                    sb.append("\"").append(value).append("\"");
				}else {
					// For other formats, an empty list or a NullField appends nothing, so the
					// token vanishes from the text.
					if(field.get("value") instanceof List) {//多值字段,若公式中没有想要的合计类的函数，便取第一个值。
						List v=(List)field.get("value");
						if(!v.isEmpty()) {
							sb.append("\"").append(v.get(0).toString()).append("\"");
						}
						continue;
					}
					if(!(field.get("value") instanceof NullField)){
						sb.append("\"").append(field.get("value")).append("\"");
					}
				}
			} else {
				sb.append(str);
			}
		}
		return sb;
	}

	private StringBuilder replaceValueInBracket(String s, List<Object> fieldList, StringBuilder newSb) {
		// getExpStrings splits only on double quotes, so turning them into single quotes keeps a
		// string argument from cutting a function call apart.
		String[] stringSplit = s.replace("\"", "'").split("\u20ab");
		for (String str : stringSplit) {
			if (str.contains("\u03A7")) {
				Map field=(Map) fieldList.get(Integer.parseInt(str.substring(1)));
				String tf=(String) field.get("textFormat");
				String bf= (String) field.get("bindField");
				Object value=field.get("value");
				if("Number".equals(tf)||"Amount".equals(tf)){
					if(value instanceof List){
						List v=(List)value;
						if(v.isEmpty()){
							newSb.append(0);
							continue;
						}
						for(int j=0;j<v.size();j++){
							if(!(v.get(j) instanceof NullField)){
								ctx.put(bf+str.substring(1)+"_"+j, toBigDecimal(v.get(j)));
							}else{
								ctx.put(bf+str.substring(1)+"_"+j,BigDecimal.ZERO);
							}
							newSb.append(bf).append(str.substring(1)).append("_").append(j);
							if(j<v.size()-1){
								newSb.append(",");
							}
						}
					}else{
						// A value that toBigDecimal cannot convert, such as non-numeric text, is
						// only logged, and nothing is appended in its place.
						if(value !=null && !(value instanceof NullField)){
							try {
								ctx.put(bf+str.substring(1), toBigDecimal(value));
								newSb.append(bf).append(str.substring(1));
							}catch (Exception e){
								log.error("数据转换异常:"+value.toString());
							}
						}else{
							newSb.append(0);
						}
					}
				}else if("Date".equals(tf)){
					if(value instanceof List){
						List v=(List)value;
						for(int j=0;j<v.size();j++) {
							// The check reads the builder as it stands, which is the text just
							// before this element's variable name.
							if(newSb.toString().endsWith("YEAR(") || newSb.toString().endsWith("MONTH(")
									|| newSb.toString().endsWith("DAY(")){
								ctx.put(bf+str.substring(1)+"_"+j, toDate(v.get(j),true));
							}else{
								ctx.put(bf+str.substring(1)+"_"+j, toDate(v.get(j),false));
							}
							newSb.append(bf).append(str.substring(1)).append("_").append(j);
							if(j<v.size()-1){
								newSb.append(",");
							}
						}
					}else{
                        newSb.append("'").append(value).append("'");
					}
				}else {
					if(value instanceof List){
						List v=(List)value;
						for(int j=0;j<v.size();j++){
							ctx.put(bf+str.substring(1)+"_"+j, v.get(j));
							newSb.append(bf).append(str.substring(1)).append("_").append(j);
							if(j<v.size()-1){
								newSb.append(",");
							}
						}
					}else{
                        newSb.append("'").append(value).append("'");
					}
				}
			} else {
				newSb.append(str);
			}
		}
		return newSb;
	}

	/**
	 * A String is returned unchanged. DateTimeField and DateField give their display text unless
	 * userDateFunc is true or the display text is null; in either case the raw value is formatted
	 * as yyyy-MM-dd HH:mm:ss. Any other type, or a field with neither display text nor value,
	 * gives null.
	 */
	private String toDate(Object field,Boolean userDateFunc) {
		String displayVal = null;
		Timestamp timestamp = null;
		Date date=null;
		// 日期类字段转为字符串
		if(field instanceof String){
			return (String)field;
		}else if (field instanceof DateTimeField) {
			DateTimeField dateTimeField = ((DateTimeField) field);
			displayVal = dateTimeField.getDisplayVal();
			timestamp = (Timestamp) dateTimeField.getValue();
		} else if (field instanceof DateField) {
			DateField dateField = ((DateField) field);
			displayVal = dateField.getDisplayVal();
			date = (Date) dateField.getValue();
		}
		//若当前的公式内不含有函数类型为Year,month,day的日期字段，取标签的值
		if(!userDateFunc&&null!=displayVal){
			return displayVal;
		}
		//若公式内含有函数类型为Year,month,day的日期字段，取原始值格式化
		if (timestamp != null) {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			return sdf.format(new Date(timestamp.getTime()));
		} else if (date != null) {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			return sdf.format(date);
		}
		return null;

	}

	/**
	 * A DecimalField is rounded half-up to its own scale, and any other Field is unwrapped to its
	 * value. Null and non-numeric types give zero, while a String that is not a number makes the
	 * constructor throw NumberFormatException. Other Number types pass through doubleValue, so a
	 * Float 0.1f becomes 0.10000000149011612.
	 */
	private BigDecimal toBigDecimal(Object value) {
		// 处理decimalField的精度
		if (value instanceof DecimalField) {
			DecimalField decimalField = ((DecimalField) value);
			BigDecimal bigDecimal = ((DecimalField) value).getValue();
			value = bigDecimal.setScale(decimalField.getScale(), BigDecimal.ROUND_HALF_UP);// 四舍五入
		} else if (value instanceof Field) {
			value = ((Field) value).getValue();
		}

		BigDecimal ret = BigDecimal.ZERO;
		if (value instanceof BigDecimal) {
			ret = (BigDecimal) value;
		} else if (value instanceof String) {
			ret = new BigDecimal(((String) value).trim());
		} else if (value instanceof Integer) {
			ret = new BigDecimal(((Integer) value).intValue());
		} else if (value instanceof BigInteger) {
			ret = new BigDecimal(((BigInteger) value));
		} else if (value instanceof Long) {
			ret = new BigDecimal(((Long) value).longValue());
		} else if (value instanceof Number) {
			ret = BigDecimal.valueOf(((Number) value).doubleValue());
		}
		return ret;
	}

	/**
	 * Quoted chunks lose their outer quotes and are kept as literal text. An unquoted chunk goes
	 * to the engine only if the test below matches; otherwise it is kept as written, apart from
	 * the prefix substitution further down.
	 */
	private String parseNewExp(String newExp) {
		// 分段计算表达式并拼接结果
		List<String> expList = getExpStrings(newExp);
		StringBuilder newStr = new StringBuilder();
		for (String str : expList) {
			str = str.trim();
			// 去掉字符串前后的双引号
			if (str.startsWith("\"") && str.endsWith("\"")) {
				if (str.length() > 1) {
					str = str.substring(1, str.length() - 1);
				}
				newStr.append(str);
				continue;
			}
			try {
				// The test is purely textual: a function-name prefix, a ctx key, or any +, -, *,
				// /, <, > or = other than the bare operator. Text with a hyphen in it therefore
				// also reaches the engine.
				if (str.startsWith("min") || str.startsWith("max") || str.startsWith("count") || str.startsWith("sum")
						|| str.startsWith("avg") || str.startsWith("if") || str.startsWith("DAY")
						|| str.startsWith("MONTH") || str.startsWith("YEAR") || (str.contains("+") && !str.equals("+"))
						|| (str.contains("-") && !str.equals("-")) || (str.contains("*") && !str.equals("*"))
						|| (str.contains("/") && !str.equals("/")) || (str.contains(">") && !str.equals(">"))
						|| (str.contains("<") && !str.equals("<")) || (str.contains("=") && !str.equals("="))||ctx.containsKey(str)
						|| str.startsWith("LEFT") || str.startsWith("RIGHT") || str.startsWith("SUBSTRING")
						|| str.startsWith("STRING") || str.contains("CONCAT")) {
					// toPlainString keeps a BigDecimal such as 1E+3 printed as 1000. A null result
					// makes toString throw, and the catch below turns that, like any engine
					// failure, into an empty chunk with a warning.
					Object value = FormulaEngine.execExcelFormula(str, ctx);
					if (value instanceof BigDecimal) {
						str = ((BigDecimal)value).toPlainString();
					} else {
						str = value.toString();
					}
				}
			} catch (Exception e) {
				str = "";
				log.warn("引擎进行计算有特殊情况："+e.toString());
			}
			// 将FORMULA_SPECIAL 替换成具体的值
			if (str.contains(FORMULA_SPECIAL)) {
				String[] sArr = str.split(FORMULA_SPECIAL);
				for (String s : sArr) {
					String ns = FORMULA_SPECIAL + s;
					if (ctx.containsKey(ns.trim())) {
						Object value = ctx.get(ns.trim());
						if (value instanceof BigDecimal) {
							newStr.append(((BigDecimal) value).toPlainString());
						} else {
							newStr.append(value);
						}
					}
				}
			} else {
				newStr.append(str);
			}
		}
		return newStr.toString();
	}

	/**
	 * Same pipeline as parseExp, except every field map first has a default value written into it,
	 * and the caller's maps keep those defaults afterwards. Returns an empty string when every
	 * chunk passes.
	 */
	public String validateExp(List<Object> expression) {
		// 1.生成ctx 上下文 2.字段转为可公式解析的id 3.公式中数字加双引号
		List<Object> newExp = expression;
		List<Object> fieldList = new ArrayList<Object>();
		// 字段替换为特殊字符+序号，并赋初值
		StringBuilder sbAfterReplace = replaceField2SpecialChar(true, newExp, fieldList);
		// 给公式中的双引号加（）并将其转化为正常公式
		String exp = replaceQuotesInParenthesesForValidate(sbAfterReplace.toString(), fieldList);
		// 校验新公式字符串
		return validateNewExp(exp);
	}

	/**
	 * Opens a quoted chunk at a '"' when the builder is empty and closes it at the next one; a '"'
	 * after unquoted text flushes that text first. Example: "Sum: "amt0+1 gives the chunks "Sum: "
	 * and amt0+1. Text after an unclosed quote ends up as a last chunk without its closing quote.
	 */
	private List<String> getExpStrings(String exp) {
		List<String> expList = new ArrayList<String>();
		StringBuilder builder = new StringBuilder();
		char[] chars = exp.toCharArray();
		for (char c : chars) {
			if (c == '\"') {
				if (builder.length() == 0) {
					builder.append(c);
				} else {
					if (builder.charAt(0) == '\"') {
						builder.append(c);
						expList.add(builder.toString());
						builder.setLength(0);
					} else {
						expList.add(builder.toString());
						builder.setLength(0);
						builder.append(c);
					}
				}
			} else {
				builder.append(c);
			}
		}
		if (builder.length() > 0) {
			expList.add(builder.toString());
		}
		return expList;
	}

	/**
	 * Mirrors replaceQuotesInParentheses, but the if-argument reduction only touches Number and
	 * Amount fields, and the ForValidate helpers inline values rather than using ctx.
	 */
	private String replaceQuotesInParenthesesForValidate(String s, List<Object> fieldList) {

		char[] c = s.toCharArray();
		int n = c.length;

		// 存放if函数部分
		StringBuilder sbInIfFunction = new StringBuilder();
		String rgex="if(.*?)\\)";
		Pattern p = Pattern.compile(rgex);
		Matcher mat = p.matcher(s);
		while (mat.find()) {
			String matStr = mat.group();
			sbInIfFunction.append(matStr);
			Matcher matLeftBracket = Pattern.compile("\\(").matcher(matStr);
			int matLeftBracketCount = 0;
			while (matLeftBracket.find()) {
				matLeftBracketCount ++;
			}
			Matcher matrightBracket = Pattern.compile("\\)").matcher(matStr);
			int matrightBracketCount = 0;
			while (matrightBracket.find()) {
				matrightBracketCount ++;
			}
			int count = matLeftBracketCount-matrightBracketCount;
			if(count<=0) {
				continue;
			}
			for(int i=mat.end();i<n;i++){
				if(c[i]!=')'){
					sbInIfFunction.append(c[i]);
					if(c[i]=='('){
						count++;
					}
				}else{
					count --;
					sbInIfFunction.append(")");
					if(count<=0) {
						break;
					}
				}
			}
		}
		String[] strInIfFunctionArr = sbInIfFunction.toString().split("\u20ab");
		for(int index=0;index<strInIfFunctionArr.length;index++){
			String strInIfFunction = strInIfFunctionArr[index];
			int count = 0;
			int rightBracketPos = -1;
			if (!strInIfFunction.contains("\u03A7")){
				continue;
			}
			for(int j=index+1;j<strInIfFunctionArr.length;j++){
				String strInIfFunction1 = strInIfFunctionArr[j];
				if(strInIfFunction1.contains(")")){
					char[] strInIfFunction1CharArr = strInIfFunction1.toCharArray();
					for(int l=0;l<strInIfFunction1CharArr.length;l++){
						if(strInIfFunction1CharArr[l]==')'){
							rightBracketPos = l;
							break;
						}
						if(strInIfFunction1CharArr[l]=='('){
							count++;
						}
					}
				}else{
					Matcher m = Pattern.compile("\\(", Pattern.CASE_INSENSITIVE).matcher(strInIfFunction1);
					while(m.find()){
						count++;
					}
				}
				if (rightBracketPos == -1){
					continue;
				}
				for(int m=index-1;m>=0;m--){
					String strInIfFunction2 = strInIfFunctionArr[m];
					char[] strInIfFunction2CharArr = strInIfFunction2.toCharArray();
					if (!strInIfFunction2.contains("(")) {
						continue;
					}
					for (int l = strInIfFunction2CharArr.length - 1; l >= 0; l--) {
						if (strInIfFunction2CharArr[l] == ')') {
							count++;
						} else if (strInIfFunction2CharArr[l] == '(') {
							if (count == 0) {
								StringBuilder sb = new StringBuilder();
								for (int m1 = l - 1; m1 >= 0; m1--) {
									if (Character.isLetter(strInIfFunction2CharArr[m1])) {
										sb.insert(0, strInIfFunction2CharArr[m1]);
										if (sb.length() == 2) {
											break;
										}
									}
								}
								if ("if".equals(sb.toString())) {
									int pos = Integer.parseInt(strInIfFunction.substring(1));
									Map field=(Map) fieldList.get(pos);
									String tf=(String) field.get("textFormat");
									// 只对数字和金额字段取集合的第一个值
									if("Number".equals(tf)||"Amount".equals(tf)){
										Object value = field.get("value");
										if (value instanceof List && !((List) value).isEmpty()) {//对于if函数中的集合，取得是其第一个值（与精简版if取值统一）
											field.put("value",((List<?>) value).get(0));
											fieldList.set(pos,field);
										}
									}

								}
							}
							count--;
						}
					}
				}

				break;
			}
		}

		// 存放字段替换后不包含在括号里面的部分
		StringBuilder sb = new StringBuilder();
		// 记录尚未闭合的左括号
		Queue<String> leftBracket = new LinkedList<String>();
		for (int i = 0; i < n; i++) {
			if (c[i] != '(') {
				sb.append(c[i]);
				continue; // 跳过本次循环体中尚未执行的语句，立即进行下一次的循环条件判定
			} else {
				leftBracket.add("(");
				sb.append("(");
				// 先处理括号前面不含双引号的
				StringBuilder newSb = replaceValueNotInBracketForValidate(sb.toString(), fieldList, new StringBuilder());
				// 记录括号内的内容
				StringBuilder stringbuilder = new StringBuilder();
				// for循环定位到当前终于所有括号完成的位置
				i = recordAllLeftBracket(c, leftBracket, i, stringbuilder);
				sb = replaceValueInBracketForValidate(stringbuilder.toString(), fieldList, newSb);
			}
		}
		return replaceValueNotInBracketForValidate(sb.toString(), fieldList, new StringBuilder()).toString();
	}

	/**
	 * Numbers are inlined bare and other values in double quotes, with nothing put into ctx, so
	 * the engine later runs without variables. Example: amt0*2 becomes 2147483647*2. An empty
	 * numeric list writes nothing.
	 */
	private StringBuilder replaceValueNotInBracketForValidate(String s, List<Object> fieldList, StringBuilder sb) {
		String[] sbSplit = s.split("\u20ab");// 排除括号内部的数据部分
		for (String str : sbSplit) {
			if (str.contains("\u03A7")) {
				Map field=(Map) fieldList.get(Integer.parseInt(str.substring(1)));
				String tf=(String) field.get("textFormat");
				if("Number".equals(tf)||"Amount".equals(tf)){//数字和金额取值类似
					if(field.get("value") instanceof List){
						List v=(List)field.get("value");
						if(!v.isEmpty()) {
							if(!(v.get(0) instanceof NullField)){
								sb.append(v.get(0));
							}else{
								sb.append(0);
							}
						}
						continue;
					}
					if(!(field.get("value") instanceof NullField)) {
						sb.append(field.get("value"));
					}else{
						sb.append(0);
					}
				}else{
					if(!(field.get("value") instanceof NullField)) {
						sb.append("\"").append(field.get("value")).append("\"");
					}
				}
			} else {
				sb.append(str);
			}
		}
		return sb;
	}

	private StringBuilder replaceValueInBracketForValidate(String s, List<Object> fieldList, StringBuilder newSb) {
		String[] stringSplit = s.replace("\"", "'").split("\u20ab");
		for (String str : stringSplit) {
			if (str.contains("\u03A7")) {
				Map field=(Map) fieldList.get(Integer.parseInt(str.substring(1)));
				String tf=(String) field.get("textFormat");
				if("Number".equals(tf)||"Amount".equals(tf)){
					if(field.get("value") instanceof List){
						List v=(List)field.get("value");
						for(int j=0;j<v.size();j++){
							if(j<v.size()-1){
								if(!(v.get(j) instanceof NullField)){
									newSb.append(v.get(j)).append(",");
								}
								else{
									newSb.append(0);
								}
							}else{
								if(!(v.get(j) instanceof NullField)){
									newSb.append(v.get(j));
								}else{
									newSb.append(0);
								}
							}

						}
					}else{
						if(!(field.get("value") instanceof NullField)) {
							newSb.append(field.get("value"));
						}else{
							newSb.append(0);
						}
					}
				}else{
					if(!(field.get("value") instanceof NullField)) {
						newSb.append("'").append(field.get("value")).append("'");
					}
				}
			} else {
				newSb.append(str);
			}
		}
		// 结果集：是一个更新后的StringBuilder
		return newSb;
	}

	/**
	 * The queue serves only as a depth counter: it grows at '(' and shrinks at ')', and each
	 * character, closing brackets included, is copied until the depth reaches zero. Example:
	 * called at index 3 of sum(a(b))+1, it copies a(b)) and returns 8. If the text ends first, it
	 * returns c.length.
	 */
	private int recordAllLeftBracket(char[] c, Queue<String> leftBracket, int idx, final StringBuilder stringbuilder) {
		while (!leftBracket.isEmpty()) {
			idx++;
			if (idx >= c.length) {
				break;
			}
			if (c[idx] == ')') {
				stringbuilder.append(")");
				leftBracket.poll();
			} else {
				if (c[idx] == '(') {
					leftBracket.add("(");
				}
				stringbuilder.append(c[idx]);
			}
		}
		return idx;
	}

	private StringBuilder replaceField2SpecialChar(boolean validateFlag, List<Object> newExp, List<Object> fieldList) {
		StringBuilder s = new StringBuilder();
		for (Object obj : newExp) {
			if (obj instanceof Map) {// 是字段
				if (validateFlag) {// 需要给字段赋初值
					initDefault4Validate((Map) obj);
				}
				fieldList.add(obj);
				s.append("\u20ab\u03A7").append(fieldList.size() - 1).append("\u20ab");
			} else {// 是非字段直接append
				s.append(obj);
			}
		}
		return s;
	}

	/**
	 * Writes into the caller's map. Number and Amount get the text of Integer.MAX_VALUE, Date and
	 * Time get fixed literals, and every other format gets DEF_TEXT_200_CHARS.
	 */
	private void initDefault4Validate(Map obj) {
		// Number、Amount，日期型，时间型，其余按文本处理
		String tf=(String) obj.get("textFormat");
		if("Number".equals(tf)||"Amount".equals(tf)){
			obj.put("value", String.valueOf(Integer.MAX_VALUE));
		}else if("Date".equals(tf)){
			obj.put("value", "2018-08-08 01:02:03");
		}else if ("Time".equals(tf)){
			obj.put("value", "01:02:03");
		}else{
			obj.put("value", DEF_TEXT_200_CHARS);
		}
	}

	/**
	 * Checks each non-blank chunk in order and throws at the first failure. Quoted chunks need a
	 * closing quote, and min, max, sum and avg calls go to NumericalCalValidate.cal2Str with
	 * spaces removed. Other chunks that name a function or hold an operator run through the engine
	 * without variables, and a null result fails.
	 */
	private String validateNewExp(String exp) {
		// 分段校验表达式，校验不通过时抛出异常
		List<String> expList = getExpStrings(exp);
		for (String ss : expList) {
			if (StringUtils.isNotBlank(ss)) {
				ss = ss.trim();
				try {
					if (ss.startsWith("\"")) {
						// 不是"号开始和结束
						if (ss.length() <= 1 || !ss.endsWith("\"")) {
							// This KDBizException is also caught by the general catch below, so it
							// is rethrown through the final branch unless its text matches an
							// earlier test.
							throw new KDBizException(ResManager.loadKDString("\"无匹配符。", "FormulaParseValue_3",
									"bos-print-service", new Object[0]));
						}
						continue;
					} else if ((ss.startsWith("min(") || ss.startsWith("max(") || ss.startsWith("sum(")
							|| ss.startsWith("avg("))
							&& !(ss.startsWith("DAY(") || ss.startsWith("MONTH(") || ss.startsWith("YEAR("))) {
						// 只对min/max/sum/avg开头的集合函数专门处理
						ss = ss.replace(" ", "");
						NumericalCalValidate.cal2Str(ss);
					} else {// 其余含函数或运算符的表达式交给公式引擎校验
						if(ss.contains("min") || ss.contains("max") || ss.contains("count") || ss.contains("sum") ||ss.contains("avg") || ss.contains("if")||
								ss.contains("DAY")||ss.contains("MONTH")||ss.contains("YEAR")||(ss.contains("+")&&!ss.equals("+"))||(ss.contains("-")&&!ss.equals("-"))
								||(ss.contains("*")&&!ss.equals("*"))||(ss.contains("/")&&!ss.equals("/"))||ss.contains("LEFT")||ss.contains("RIGHT")||
								ss.contains("SUBSTRING")||ss.contains("STRING")||ss.contains("CONCAT")){
							Object formulaValue = FormulaEngine.execExcelFormula(ss);
							if (formulaValue==null) {
								throw new KDBizException(ResManager.loadKDString(PrintFormulaValidate.getExceptionTips(), "FormulaParseValue_0", "bos-print-service"));
							}
						}
					}
				} catch (ClassCastException e) {
					throw new KDBizException(ResManager.loadKDString("集合函数参数类型不对，请检查函数语法后重新输入。",
							"FormulaParseValue_1", "bos-print-service"));
				} catch (ArithmeticException e) {// 除数不能为0
					throw new KDBizException(e.toString());
				} catch (Exception e) {
					String msg = e.getMessage();
					// A message containing parse gives the general formula tip, and a message of
					// exactly 0 is read as an aggregate called with no arguments.
					if (msg != null && msg.contains("parse")) {
						throw new KDBizException(ResManager.loadKDString(PrintFormulaValidate.getExceptionTips(),
								"FormulaParseValue_0", "bos-print-service"));
					} else if ("0".equals(msg)) {
						throw new KDBizException(ResManager.loadKDString("集合函数参数不能为空，至少输入一个参数。",
								"FormulaParseValue_2", "bos-print-service"));
					} else if (ss.contains("SUBSTRING") && null != e.getMessage()
							&& e.getMessage().contains("String index out of range")) {
						throw new KDBizException(
								new ErrorCode(
										IDX_OUTOFRANGE_WARNING_CODE,
										ResManager.loadKDString("start_num起始位置的值过大（绑定字段最大值为200），请检查是否设置正确。",
												"FormulaParseValue_4", "bos-print-service")),
								null);
					} else if ((ss.contains("YEAR") || ss.contains("DAY") || ss.contains("MONTH"))
							&& null != e.getMessage()
							&& (e.getMessage().contains("Illegal date string:") || e.getMessage().contains(
									ResManager.loadKDString("函数条件只接受日期字段。", "FormulaParseValue_9", "bos-print-service")))) {
						throw new KDBizException(new ErrorCode(IDX_OUTOFRANGE_DATE_WARNING_CODE,
								ResManager.loadKDString("时间函数参数只接受日期字段。", "FormulaParseValue_5", "bos-print-service")),
								null);
					}
					else {
						// Anything else is rethrown carrying only its message text.
						throw new KDBizException(e.getMessage());
					}
				}
			}
		}
		return "";
	}
}
