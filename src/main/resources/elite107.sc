global story 0
if story != 33 goto s33
quest 33 2
quest 34 1
set story 34
enterMap 0 0 "D新的地方开启了！"
:s33
plotFinished
