global story 0
if story != 21 goto s21
quest 21 2
quest 22 1
set story 22
enterMap 0 0 "D新的地方开启了！"
:s21
plotFinished
