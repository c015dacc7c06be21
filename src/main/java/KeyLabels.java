/**
 * 多键输入的按键标签: 1-9 键小写,然后 1-9 键大写
 */
final class KeyLabels {
	// 1 键的第二个字符是换行位,画布在该位置插入 "\n"
	static final String[] labels = { " \n.,?!:;'\"-()1", "abc2", "def3", "ghi4", "jkl5", "mno6", "pqrs7", "tuv8",
			"wxyz9", " \n.,?!:;'\"-()1", "ABC2", "DEF3", "GHI4", "JKL5", "MNO6", "PQRS7", "TUV8", "WXYZ9" };
}
