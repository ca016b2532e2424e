global story 0
if story != 37 goto s37
quest 37 2
quest 38 1
set story 38
enterMap 0 0 "D新的地方开启了！"
:s37
plotFinished
