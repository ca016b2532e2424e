global story 0
if story != 34 goto s34
quest 34 2
quest 36 1
set story 36
enterMap 0 0 "D新的地方开启了！"
:s34
plotFinished
