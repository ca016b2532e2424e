global story 0
if story != 10 goto s10
quest 10 2
quest 12 1
set story 12
enterMap 0 0 "D新的地方开启了！"
:s10
plotFinished
